package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.properties.PropertySource;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Holds property name and value for saving purposes
 */
class SavedProp
{
   PropertySource propertySource;
   String propName;
   Object value;
   
   /**
    * @param propSource
    * @param inPropName
    * @param invalue
    */
   public SavedProp(PropertySource propSource, String inPropName, Object invalue)
   {
      propertySource = propSource;
      propName = inPropName;
      value = invalue;
   }
   
   /**
    * @return the id
    */
   public String getIDLObjectID()
   {
      return propertySource.getIDLObjectID();
   }

   
   /**
    * StringConverter turns RGB and Integer values into strings. Any other value must already be a
    * String, or the cast throws ClassCastException. A null value returns null.
    */
   public String getValueAsString()
   {
      // Map RGB, Integer types for saving 
      if(value instanceof RGB)
      {
         RGB rgb = (RGB)value;
         return StringConverter.asString(rgb);
      }
      else if(value instanceof Integer)
         return StringConverter.asString((Integer)value);
   
      return (String)value; 
   }
}
