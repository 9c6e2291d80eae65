/*
 * Parses an XML description of an IDL Graphics object's properties into Property objects keyed by
 * property ID, building an Eclipse property-sheet descriptor for each, and serves them through
 * IPropertySource. createPropertyDescriptors turns the XML string into a DOM with parseXml.
 * populatePropertyDescriptorsUsingDOM then walks the root's prop elements and passes each to
 * createProperty, numbering them in document order. Reads come straight from the map.
 * setPropertyValue and setPropertyValue2 update the stored Property and then hand it, with the
 * object ID, to the VisCompositeCreator, while PropertyValueChange updates only the local copy.
 * Parse failures are logged and shown in an error dialog on the UI thread.
 */
package com.cyroro.idldt.graphics.properties;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.ColorPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PropertySource implements IPropertySource {
	 // Property ID to property
   protected HashMap<String, Property> m_map = new HashMap<String, Property>();
   /**
    * Sent with every change passed to m_vcc so the composite knows which graphics object the
    * property belongs to.
    */
   protected String                    m_idlObjectID;
   protected VisCompositeCreator       m_vcc;
   
   /**
    * Initializes this IPropertySource.
    * @param idlObjectID  The IDL Graphics object whose properties are being managed.
    * @param vcc  The composite in which the IDL Graphics object resides.
    */
   public PropertySource(String idlObjectID, VisCompositeCreator vcc) {
      super();
      m_idlObjectID = idlObjectID;
      m_vcc = vcc;
   }
   

   /**
    * Hook for property change notification; does nothing by default.
    */
   protected void firePropertyChanged(String propName, Object value) {
   }
   
   /**
    * Always false, so no property is treated as differing from a default; resetPropertyValue is
    * empty to match.
    */
   public boolean isPropertySet(Object id) {
      return false;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
    */
   public Object getEditableValue() {
      return this;
   }
   
   public String getIDLObjectID() {
      return m_idlObjectID;
   }
   
   public void createPropertyDescriptors(String propXml) {
      
	      // Null, empty or whitespace-only XML leaves the map unchanged.
	      if (propXml == null || propXml.trim().length() == 0)
	         return;

	      try {
	      	// Every Java platform supports UTF-8, so the catch below is only needed because
	      	// getBytes(String) declares the exception.
	      	InputStream inputStream = new ByteArrayInputStream(propXml.getBytes("UTF-8")); 
	         Document doc = parseXml(inputStream);
	         // parseXml has already reported the error when it returns null; here the raw XML is
	         // also printed to standard output.
	         if (doc == null) {
	            System.out.println("Unable to parse xml:");
	            System.out.println(propXml);
	         } else {
	            populatePropertyDescriptorsUsingDOM(doc);
	         }
	         
	      } catch (UnsupportedEncodingException e) {
	      	System.out.println("UnsupportedEncodingException on xml:");
         	System.out.println(propXml);
	      }
	      
	   }

	   public void populatePropertyDescriptorsUsingDOM(Document doc) {
	      if (doc == null)
	         return; 
	      
	      // Only direct children of the document's first child are scanned, so prop elements
	      // nested any deeper are ignored.
	      NodeList children = doc.getFirstChild().getChildNodes();

	      int n = children.getLength();
	      int propOrder = 0;
	      for (int i = 0; i < n; i++) {

	         Node child = children.item(i);
	         if (child instanceof Element) {

	            Element e = (Element) child;
	            
	            String tagName = e.getTagName();

	            if (tagName.equalsIgnoreCase("prop")) {
	               NodeList kids = e.getChildNodes();
	               // propOrder advances for every prop element, including ones createProperty
	               // drops, so the numbering can have gaps.
	               Property property = createProperty(kids, propOrder++);
	               if (property != null) {
	            	   // A later prop with the same ID replaces the earlier entry.
	            	   m_map.put(property.getPropID(), property);
	               }
	            }
	         }
	      }
	      return;
	   }

   /**
    * Child tags are matched case-insensitively and in any order; unknown tags are ignored and a
    * repeated tag overwrites the earlier one. A prop with no type element is treated as type 1,
    * sensitive, visible and not advanced.
    */
   protected Property createProperty(NodeList nl, int nOrder) {

      String blank = "";
      String propID = blank;
      String propName = blank;
      String propDesc = blank;
      Object propValue = blank;
      String propEnumList = blank;
      int    propType = 1;
      boolean propSensitive = true;
      boolean propHidden = false;
      int    propAdvancedOnly = 0;
      // Pads the order to four digits so string order matches document order: order 7 formats as
      // "0007", turning name "Color" into "0007:Color". The decimal separator setting keeps whole
      // numbers free of a trailing dot.
      DecimalFormat nft = new DecimalFormat("#0000.###");
      nft.setDecimalSeparatorAlwaysShown(false);
      
      int n = nl.getLength();
      for (int i = 0; i < n; i++) {

         Node child = nl.item(i);
         if (child instanceof Element) {

            Element e = (Element) child;
            String tagName = e.getTagName();

            if (tagName.equalsIgnoreCase("id")) {
            	propID = getNodeValue(e);
            } else if (tagName.equalsIgnoreCase("value")) {
            	propValue =  getNodeValue(e);
            } else if (tagName.equalsIgnoreCase("name")) {
            	propName = getNodeValue(e);
            	// Only a name element gets the order prefix; without one the display name stays
            	// empty.
            	propName = nft.format(nOrder) + ":" + propName;
            } else if (tagName.equalsIgnoreCase("desc")) {
            	propDesc = getNodeValue(e);
            }else if (tagName.equalsIgnoreCase("type")) {
            	 // Numeric tags use Integer.parseInt, so non-numeric text throws
            	 // NumberFormatException out of this method and out of the loop that called it.
            	 propType = Integer.parseInt(getNodeValue(e));
            } else if (tagName.equalsIgnoreCase("sensitive")) {
            	// Any nonzero integer counts as true, and the same holds for hide.
            	propSensitive = Integer.parseInt(getNodeValue(e)) != 0;
            } else if (tagName.equalsIgnoreCase("hide")) {
            	propHidden = Integer.parseInt(getNodeValue(e)) != 0;
            } else if (tagName.equalsIgnoreCase("enumlist")) {
            	propEnumList = getNodeValue(e);
            } else if (tagName.equalsIgnoreCase("advanced_only")) {
            	propAdvancedOnly = Integer.parseInt(getNodeValue(e));
            }
         }
      }

      
      // if it's invisible then skip it.
      if (propType == 0) {
    	  return null;
      }
      
      IPropertyDescriptor descriptor = null;
      
      // An enum list takes precedence over the type, so the combo box is built whatever the type
      // value is.
      if (propEnumList.length() > 0) {
    	  if (propSensitive) {
         	// Options are separated by a double comma, so "Linear,,Log" yields two options and a
         	// single comma can appear inside an option.
         	String[] options = propEnumList.split(",,");
         	descriptor = new MyComboBoxPropertyDescriptor(propID, propName, options);
    	  }
         
    	  // The value is converted even when the property is not sensitive; a prop with no value
    	  // element keeps "" here, which makes parseInt throw.
    	  int intValue = Integer.parseInt((String)propValue);
         propValue = new Integer(intValue);
      } else if (propType == 1) {
	    	  // Type 1 is shown as a False/True combo box, and its value is stored as an Integer
	    	  // just as in the enum case.
	    	  if (propSensitive) {
	         	String[] options = {"False", "True"};
	         	descriptor = new MyComboBoxPropertyDescriptor(propID, propName, options);
	    	  }
	         
	    	  int intValue = Integer.parseInt((String)propValue);
	         propValue = new Integer(intValue);
	      } else if (propType == 5) {
	    	 // Handle color descriptor differently. Associate a label provider so
	    	 // that the color of the item in the properties list will be the color
	    	 // instead of a string.
	    	 try {
	           // Expects JFace's comma-separated form, such as "255,0,0". On DataFormatException
	           // the catch is empty, so the value stays a String and the descriptor stays null,
	           // falling back to a plain descriptor below.
	           propValue = StringConverter.asRGB((String)propValue);
	           
	   	    	 final ColorLabelProvider clp = new ColorLabelProvider((RGB)propValue);
	   	    	 
	   	    	 if (propSensitive) {
		   	    	 descriptor = new ColorPropertyDescriptor(propID, propName);
		   	    	 ((PropertyDescriptor)descriptor).setLabelProvider(clp);
		   	    	 
		   	    	 ((PropertyDescriptor)descriptor).setValidator(new ICellEditorValidator() {
				   	    	 public String isValid(Object value) {
		
				   	    		 // Used as a hook to refresh the label provider's color with each
				   	    		 // edited RGB; returning null accepts every value.
				   	    		 clp.reset((RGB)value);
				   	    		 return null;
				   	    	 }
			   	    	 });
	   	    	 }
	 		} catch (DataFormatException e) {
	 		}
	    	  
	      } else if (propSensitive) {

	    	 // Any other type gets a free-text editor when sensitive.
	    	 descriptor = new TextPropertyDescriptor(propID, propName);
	      }
      
      // Insensitive properties, and colors whose text failed to parse, get a base
      // PropertyDescriptor, which has no cell editor and so is read-only.
      if (descriptor == null)
    	 descriptor = new PropertyDescriptor(propID, propName);

      ((PropertyDescriptor)descriptor).setDescription(propDesc);
      
      // NAME and Description are always marked incompatible with other values.
      if (propID.equalsIgnoreCase("NAME") || propID.equalsIgnoreCase("Description")) {
    	  ((PropertyDescriptor)descriptor).setAlwaysIncompatible(true);
      }
      
      // Only the value exactly 1 puts the property under the property sheet's expert filter.
      if (propAdvancedOnly == 1) {
         ((PropertyDescriptor)descriptor).setFilterFlags(new String[] { IPropertySheetEntry.FILTER_ID_EXPERT });
      }
      

		// The hidden flag is stored on the Property but not used in this class.
		return new Property(descriptor, propValue, propType, propSensitive, propHidden);
   }
   
   /**
    * Returns the trimmed value of the first child node only, or "" when the element has no
    * children; text split across several nodes yields just its first piece.
    */
   protected String getNodeValue(Element e) {
	   String s = "";

	   NodeList kids = e.getChildNodes();
	   if (kids == null)
		   return s;
	   
	   if (kids.getLength() == 0)  // handle empty node
		   return s;

	   return kids.item(0).getNodeValue().trim();
   }
   
   protected Element findElement(Element e, String childName) {
		// getElementsByTagName searches all descendants, not just direct children, and the first
		// match in document order is returned, or null when there is none.
		NodeList nl = e.getElementsByTagName(childName);
		
		int n = nl.getLength();
		if (n > 0) {
			
			Node child = nl.item(0);
			
			return (Element) child;
		}
		
		return null;
	}
   
   protected Document parseXml(InputStream file) {
      Document doc = null;
      if (file == null)
         return null;

      
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		} catch (FactoryConfigurationError e) {
			// FactoryConfigurationError is an Error, not an Exception, so null is passed and the
			// reported message stays empty.
			reportErrorParsingPropertyXML(null);
		} catch (ParserConfigurationException e) {
			reportErrorParsingPropertyXML(e);
		} catch (SAXException e) {
			reportErrorParsingPropertyXML(e);
		} catch (IOException e) {
			reportErrorParsingPropertyXML(e);
		}

      return doc;
   }
   
   /**
    * Logs the status, then posts the dialog with asyncExec so it opens on the UI thread whichever
    * thread reported the failure.
    */
   protected void reportErrorParsingPropertyXML(Exception e) {
		String msg = "";
		if (e != null) {
			msg = "Error parsing properties.\n" + e.getLocalizedMessage();
		}

		final IStatus status = new Status(IStatus.ERROR,
				"com.cyroro.idldt.graphics", 0, msg, e);

		GraphicsPlugin.getDefault().getLog().log(status);

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {

				MessageDialog.openError(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), "Error parsing properties.", status
								.getMessage());
			}

		});
	}

   public IPropertyDescriptor[] getPropertyDescriptors() {
      // The array follows HashMap iteration order, not document order; the numeric name prefix is
      // what carries the order.
      IPropertyDescriptor[] propDescArray = new IPropertyDescriptor[m_map.size()];
      Collection<Property> props = this.m_map.values();
      int i = 0;
      for (Iterator<Property> iterator = props.iterator(); iterator.hasNext(); ) {
      	Property property = iterator.next();
         propDescArray[i++] = property.getPropDescriptor();
      }
      return propDescArray;
   }

   /**
    * An unknown ID gives a null Property, whose dereference is caught, so any failure returns
    * null.
    */
   public Object getPropertyValue(Object name) {
      try {
      	Property p = this.m_map.get(name);
         return p.getPropValue();
      } catch (Exception e) {
         return null;
      }
   }

   public void resetPropertyValue(Object id) {
   }

   /**
    * Clears the original-value string and the commit flag before sending the Property to the
    * composite. An unknown ID or an exception from the composite is swallowed, and no change is
    * sent.
    */
   public void setPropertyValue(Object propName, Object value) {
      try {
      	Property p = m_map.get(propName);
         p.setPropValue(value);
         p.setOrigValueAsString(null);
         p.setCommit(false);
         m_vcc.setObjectPropertyValue(m_idlObjectID, p);
      } catch (Exception e) {
         ;
      }
   }

   /*
    * This is the same as setPropertyValue except that we don't send the change
    * over to IDL Graphics.
    */
   public void PropertyValueChange(Object propName, Object value) {
	      try {
	      	Property p = m_map.get(propName);
	         p.setPropValue(value);
	         p.setOrigValueAsString(null);
	         p.setCommit(false);
	      } catch (Exception e) {
	         ;
	      }
   }

   /**
    * Unlike setPropertyValue, the caller supplies the original value string and commit flag that
    * go to the composite with the Property.
    */
   public void setPropertyValue2(String propName, Object value, String origValue, boolean bCommit) {
      try {
      	Property p = m_map.get(propName);
         p.setPropValue(value);
         p.setOrigValueAsString(origValue);
         p.setCommit(bCommit);
         m_vcc.setObjectPropertyValue(m_idlObjectID, p);
      } catch (Exception e) {
         ;
      }
   }

   public Property getProperty(String name) {
      try {
         // Returns null for a name that is not in the map.
         return m_map.get(name);
      } catch (Exception e) {
         return null;
      }
   }
   
   public VisCompositeCreator getVcc() {
      return m_vcc;
   }

}
