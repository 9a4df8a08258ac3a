package com.zaldavo.applockplus;

// list entry: app or network service
public class AppEntry 
{
	/**
	 * setLocked and setIcon change this object in place, so every list holding the same entry sees
	 * the change.
	 */
	private String name; // display name
	private String summary; // secondary text
	private String packageName; // package or constant value, i.e. WiFi
	private Object icon; // drawable image, null keeps GUI responsive
	private String iconPath; // used with the package name to load the icon
	private boolean locked; // state of app/entry
	private int type; // 0 and 2 carry their icon, 2 is a network service,
				 	  // others load their icon in the background
	
	public AppEntry() { }

	/**
	 * For entries that carry their icon from the start (types 0 and 2); iconPath stays null.
	 */
	public AppEntry(Object iconVar, String nameVar, String summaryVar, String packageNameVar, int typeVar, boolean lockVar) 
	{
		name = nameVar;
		summary = summaryVar;
		packageName = packageNameVar;
		icon = iconVar;
		locked = lockVar;
		type = typeVar;
	}
	
	// the icon is loaded later from the path
	public AppEntry(String nameVar, String summaryVar, String packageNameVar, String path, int typeVar, boolean lockVar) 
	{
		name = nameVar;
		summary = summaryVar;
		packageName = packageNameVar;
		// iconPath and packageName together feed the background loader, which caches the result
		// through setIcon.
		iconPath = path;
		icon = null; // set the icon at time of use to keep GUI responsive
		locked = lockVar;
		type = typeVar;
	}
	
	public String getName() 
	{
		return name;
	}
	
	// icon must be a drawable image
	public void setIcon(Object iconVar)
	{
		icon = iconVar;
	}

	public void setLocked(boolean isLocked)
	{
		locked = isLocked;
	}
	
	public String getSummary() 
	{
		return summary;
	}
	
	public String getPackageName() 
	{
		return packageName;
	}
	
	public String getIconPath()
	{
		return iconPath;
	}
	
	public Object getIcon() 
	{
		return icon;
	}
	
	public int getType()
	{
		return type;
	}
		
	public boolean isLocked() 
	{
		return locked;
	}	
}
