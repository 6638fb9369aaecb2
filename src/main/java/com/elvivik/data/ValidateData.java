/*
 * Static helpers that classify store-finder search text and convert between comma-separated
 * strings and lists. validateStoreFinder uses isZipcode and isCityState to choose an input type,
 * and getcityState and getList split text on commas. formatConceptNames and formatOnlyNumeric
 * clean values for display. getList writes to the shared static resultList, so concurrent calls to
 * it are not isolated.
 */
package com.elvivik.data;

import java.util.ArrayList;

public class ValidateData {

	private static ArrayList<String> resultList = new ArrayList<String>();
	
	/**
	 * Returns 1 for a five-digit zip code, 2 for "city, state" text, 3 for any other non-blank
	 * text, and 0 for "00000" or blank input. For example, "55403" gives 1, "Springfield, IL"
	 * gives 2 and "downtown" gives 3.
	 */
	public static int validateStoreFinder(String searchTxt){
		int inputType =0;
		if(isZipcode(searchTxt)){
				// The regex already guarantees five digits, so parseInt cannot fail here; "00000"
				// parses to 0 and is treated as no input.
				int zipcode = Integer.parseInt(searchTxt);
				if(zipcode==0){
					inputType=0;
				}else{
					inputType=1;
				}
		}else if(isCityState(searchTxt)){
				inputType=2;	
		}else if(searchTxt!=null && !searchTxt.trim().equals("")){
				inputType = 3;
		}		
		return inputType;
	}
	
	public static boolean isZipcode(String searchTxt) {
		// matches checks the whole string, so "554031" and " 55403" both fail.
		return searchTxt.matches("[0-9]{5}");		
	}
	
	public static boolean isCityState(String searchTxt){
		searchTxt = searchTxt.trim();
		// Needs letters, spaces or dots, then one comma, then letters or spaces. "St. Paul , MN"
		// matches, while "St. Paul" with no comma and "Paris, 75" with digits do not.
		return searchTxt.matches("([ ])*+[a-zA-Z .]+([ ])*+,([ ])*+([a-zA-Z ]+)+([ ])*");
	}
	
	/**
	 * Splits at each comma into a two-slot array, keeping spaces: "Springfield, IL" becomes
	 * ["Springfield", " IL"]. Text with no comma leaves slot 1 null, and a second comma makes the
	 * third write throw ArrayIndexOutOfBoundsException.
	 */
	public static  String[] getcityState(String sourceStr)
	{
		String[] resultArray = new String[2];
		StringBuffer part = new StringBuffer();
		
		int counter = 0;
		for(int j = 0; j < sourceStr.length(); j++)
		{
			if(sourceStr.charAt(j) != ',')
			{
				part.append(sourceStr.charAt(j));
			}
			else
			{
				resultArray[counter] = part.toString();
				part    = new StringBuffer();
				counter++;
			}
			
		}
		resultArray[counter] = part.toString();
		return resultArray; 
		
	}
	
	
	/**
	 * Joins with commas and drops the final one: ["a","b"] becomes "a,b", and [] becomes "".
	 */
	public static String getCSV(ArrayList<String> al){
		String csvValue = "";
		for(int i = 0; i < al.size(); i++){
			csvValue+=al.get(i);
			csvValue+=",";
		}
		// The empty-list branch is needed because substring(0, -1) on "" would throw.
		return al.isEmpty() ? csvValue : csvValue.substring(0,csvValue.length()-1);
	}
	
	/**
	 * Splits on every comma and keeps empty pieces: "a,,b" gives ["a", "", "b"], and "" gives
	 * [""]. Each call puts a new list in resultList, so lists returned by earlier calls are not
	 * changed.
	 */
	public static ArrayList<String> getList(String Str){
		StringBuffer part = new StringBuffer();
		resultList = new ArrayList<String>();
		for(int j = 0; j < Str.length(); j++)
		{
			if(Str.charAt(j) != ',')
			{
				part.append(Str.charAt(j));
			}
			else
			{
				resultList.add(part.toString());
				part    = new StringBuffer();
			}			
		}
		resultList.add(part.toString());
		return resultList; 
	}
	
	
	/**
	 * Changes the caller's list in place and also returns it. Matching codes are compared ignoring
	 * case and replaced with display labels, and any other entry stays as it is.
	 */
	public static ArrayList<String> formatConceptNames(ArrayList<String> cNameList) {
		for(int i=0; i<cNameList.size(); i++){
			String Name = cNameList.get(i);
			if(Name.equalsIgnoreCase("WINE")){
				// Removing and then inserting at the same index keeps the list size and order, so
				// the loop index stays valid.
				cNameList.remove(i);
				cNameList.add(i, "Wine Available");
			}else if(Name.equalsIgnoreCase("Portrait")){
				cNameList.remove(i);
				cNameList.add(i, "Portrait Studio");
			}else if(Name.equalsIgnoreCase("uniform")){
				cNameList.remove(i);
				cNameList.add(i, "School Uniforms");
			}else if(Name.equalsIgnoreCase("supertarget") || Name.equalsIgnoreCase("freshgrocery")){
				cNameList.remove(i);
				cNameList.add(i, "Fresh Grocery");
			}else if(Name.equalsIgnoreCase("clinic")){
				cNameList.remove(i);
				cNameList.add(i, "Target Clinic");
			}else if(Name.equalsIgnoreCase("photolab")){
				cNameList.remove(i);
				cNameList.add(i, "Photo Center");
			}
		}
		return cNameList;
	}

	/**
	 * Keeps only the digits. If more than ten remain and the first is 1, that 1 is dropped: "1
	 * (800) 555-0100" becomes "8005550100". Ten digits or fewer are returned as they are, and so
	 * are longer strings that start with another digit.
	 */
	public static String formatOnlyNumeric(String inputContent) {
		StringBuffer numericValue = new StringBuffer();
		for(int i=0; i<inputContent.length(); i++){
			if(Character.toString(inputContent.charAt(i)).matches("[0-9]")){
				numericValue.append(Character.toString(inputContent.charAt(i)));
			}
		}
		String num = null;
		if(numericValue.toString().length()>10){
			 if(numericValue.toString().startsWith("1")){
				 num = numericValue.toString().substring(1); 
			 }else{
				 num = numericValue.toString();
			 }
		}else{
			num = numericValue.toString();
		}
		return num;
	}
}
