package com.cyroro.idldt.core.ips;

import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.internal.gtk3.GdkWindowAttr;
import org.eclipse.swt.internal.opengl.glx.GLX;
import org.eclipse.swt.internal.opengl.glx.XVisualInfo;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the IDL session's access to the native window system. IDL renders in hardware
 * mode; the OS and GLX calls hand on to SWT's own GTK 3, GDK and GLX bindings, under their GTK 3
 * names where the plug-in uses the GTK 2 ones.
 */
public class IPS_Access {

	private static final IPS_Access m_access = new IPS_Access();

	public static IPS_Access get() {
		return m_access;
	}

	/** 0: hardware rendering, IDL's default. */
	public int IPS_GetRenderMode() {
		return 0;
	}

	/**
	 * @return the RGBA, double-buffered visual with a 16 bit depth buffer of the default X
	 *         display, or an empty array when it has none
	 */
	public XVisualInfo[] IPS_GetVisualInfo() {
		long xDisplay = GDK.gdk_x11_display_get_xdisplay(GDK.gdk_display_get_default());
		int[] attributes = { GLX.GLX_RGBA, GLX.GLX_DOUBLEBUFFER, GLX.GLX_DEPTH_SIZE, 16, 0 };
		long info = GLX.glXChooseVisual(xDisplay, OS.XDefaultScreen(xDisplay), attributes);
		if (info == 0) {
			return new XVisualInfo[0];
		}
		XVisualInfo vinfo = new XVisualInfo();
		GLX.memmove(vinfo, info, XVisualInfo.sizeof);
		OS.XFree(info);
		return new XVisualInfo[] { vinfo };
	}

	public long IPS_GetHandle(Control control) {
		return control.handle;
	}

	public void IPS_SetGdkWindowAttrVisual(GdkWindowAttr attrs, long visual) {
		attrs.visual = visual;
	}

	public void IPS_OS_gtk_widget_realize(long widget) {
		GTK.gtk_widget_realize(widget);
	}

	public long IPS_OS_GTK_WIDGET_WINDOW(long widget) {
		return GTK3.gtk_widget_get_window(widget);
	}

	public long IPS_OS_gdk_x11_drawable_get_xdisplay(long window) {
		return GDK.gdk_x11_display_get_xdisplay(GDK.gdk_window_get_display(window));
	}

	public long IPS_OS_gdk_screen_get_default() {
		return GDK.gdk_screen_get_default();
	}

	public long IPS_OS_gdk_x11_screen_lookup_visual(long screen, int visualid) {
		return GDK.gdk_x11_screen_lookup_visual(screen, visualid);
	}

	public long IPS_OS_gdk_window_new(long parent, GdkWindowAttr attributes, int attributesMask) {
		return GTK3.gdk_window_new(parent, attributes, attributesMask);
	}

	public void IPS_OS_gdk_window_set_user_data(long window, long userData) {
		GDK.gdk_window_set_user_data(window, userData);
	}

	/** GTK 3 has no counterpart; windows there have no back pixmap. */
	public void IPS_OS_gdk_window_set_back_pixmap(long window, long pixmap, boolean parentRelative) {
	}

	public long IPS_OS_gdk_x11_drawable_get_xid(long window) {
		return GDK.gdk_x11_window_get_xid(window);
	}

	public void IPS_OS_gdk_window_show(long window) {
		GDK.gdk_window_show(window);
	}

	public void IPS_OS_gdk_window_move(long window, int x, int y) {
		GDK.gdk_window_move(window, x, y);
	}

	public void IPS_OS_gdk_window_resize(long window, int width, int height) {
		GDK.gdk_window_resize(window, width, height);
	}

	public void IPS_OS_gdk_window_destroy(long window) {
		GDK.gdk_window_destroy(window);
	}

	public long IPS_GLX_glXCreateContext(long display, XVisualInfo vinfo, long shareList, boolean direct) {
		return GLX.glXCreateContext(display, vinfo, shareList, direct);
	}

	public long IPS_GLX_glXGetCurrentContext() {
		return GLX.glXGetCurrentContext();
	}

	public boolean IPS_GLX_glXMakeCurrent(long display, long drawable, long context) {
		return GLX.glXMakeCurrent(display, drawable, context);
	}

	public void IPS_GLX_glXDestroyContext(long display, long context) {
		GLX.glXDestroyContext(display, context);
	}
}
