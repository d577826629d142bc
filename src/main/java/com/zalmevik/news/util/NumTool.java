/*
 * Shortens long count strings to units of 万 and turns empty input into "0".
 */
package com.zalmevik.news.util;

public class NumTool {
	
	public static String panduan(String str){
		if(str.length()>5){
			// Example: "123456" keeps "12" and becomes "12万".
			str=str.substring(0,str.length()-4);
			str+="万";
		}else{
			if(str.equals("")){
				str="0";
			}
		}
		return str;
	}
}
