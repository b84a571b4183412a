/*
 * Mutable record of one app's icon id, name, description, link and package names, with no
 * behaviour.
 */
package com.pingan.carselfservice.util;

/**
 * APP信息类
 */
public class APPInfo {
	public int app_icon = -1;
	public String app_name = "";
	public String app_desc = "";
	public String app_link = "";
	public String app_package = "";
	public String app_package_main = "";
}
