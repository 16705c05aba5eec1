/*
 * Empty Robolectric shadows for TabHost and its TabSpec, so that tests reach the framework's own
 * tab code and not Robolectric's replacement.
 */
package com.bratenor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost stand-in keeps tabs without views and finds the tab strip
 * only in an activity's window. These empty shadows, named in robolectric.properties, take their
 * place, so the framework's TabHost runs as it does on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	/**
	 * TabSpec needs its own empty shadow too, or Robolectric's default would still take over tab
	 * specs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
}
