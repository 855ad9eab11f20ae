/*
 * Data record for one launcher entry: its label, name, package, enabled flag, icon and slot
 * position.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable
{
	public String packageName;
	String name;
	boolean enabled;
	/**
	 * Because the icon is transient, Java serialization of this object skips it.
	 */
	public transient Drawable icon;
	String label;
	int position;
	/**
	 * Set from ApplicationInfo.FLAG_SYSTEM; system apps show no delete badge.
	 */
	boolean isSystemApp;
	
	/*
	 * Builds an App object from an icon, label, className, packageName, and whether or not it is enabled
	 */
	public AppInfo(Drawable icon, String label, String name,String packageName, boolean enabled)
	{
		this.name=name;
		this.label=label;
		this.packageName=packageName;
		this.icon=icon;
		this.enabled=enabled;
		// A position of -1 marks an entry with no assigned slot.
		position=-1;
	}
	/**
	 * Builds an enabled entry at a given slot, using the one name as its label and package name
	 * too.
	 */
	public AppInfo(String name,Drawable icon, int position)
	{
		this.name=name;
		label=name;
		packageName=this.name;
		enabled=true;
		this.position=position;
		this.icon=icon;
	}
}
