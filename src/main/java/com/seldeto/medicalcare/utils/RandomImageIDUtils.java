/*
 * Builds a random image file path from fixed text pieces and random numbers.
 */
package com.seldeto.medicalcare.utils;

import java.util.Random;

public class RandomImageIDUtils {

	public static String str4="Image";
	public static String str5="pp";
	public static String str6="temp";
	public static String str7=".jpg";
	public static  String GetImageID(){
		
		 Random random = new Random();   
	      
		 String first=String.valueOf(random.nextInt(1000));   //返回[0,1000)范围内的int值   
	     String second=String.valueOf(random.nextInt(1000));    //返回[0,1000)范围内的int值 
	     String str3=String.valueOf(random.nextInt(1000));    //返回[0,1000)范围内的int值 
	     String imageID;
	     // With first=12 and second=345 this gives "/temp12pp345Image12.jpg"; first appears twice.
	     imageID="/"+str6+first+str5+second+str4+first+str7;
	     System.out.println(imageID);
	     
		return imageID;
		
	}
	
	
	
	
}
