/*
 * Resources subclass that adds no behaviour; it builds Resources from a given AssetManager,
 * display metrics and configuration, and is the type of Tools' cached resources field.
 */
package com.tencent.qq.plugin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

class PluginResources extends Resources
{
	public PluginResources(AssetManager assetmanager, DisplayMetrics displaymetrics, Configuration configuration)
	{
		super(assetmanager, displaymetrics, configuration);
	}
}
