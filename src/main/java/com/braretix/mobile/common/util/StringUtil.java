/*
 * String helpers: joining up to seven parts with a separator while skipping null or empty parts,
 * moving a decimal point six places in coordinate text, stripping whitespace, and checks for
 * blank, URL, email, hex and digit text. Each multi-part join folds left through the two-part
 * form, so an empty part never adds a separator.
 */
package com.braretix.mobile.common.util;

public class StringUtil {
	/**
	 * Returns null when both parts are null or empty, the non-empty one when only one is set,
	 * otherwise s1+splitString+s2; e.g. ("a", "", ",") gives "a" and ("a", "b", ",") gives "a,b".
	 * Whitespace-only parts count as non-empty.
	 */
	public static String CombineString(String s1, String s2,String splitString)
	{
	 String s = null;  //返回值默认为空。
	 if (s1==null||s1.equals("")){
	  if (s2==null){        //s1为空,s2=null
	   s = null;
	  }
	  else{
	   if (s2.equals("")){        //s1为空,s2=""
	    s = null;
	   }
	   else{ // s1为空,s2!=""
	    s = s2;
	   }
	  }
	 }
	 else{
	  if (s2==null){        //s1!="",s2=null
	   s = s1;
	  }
	  else{
	   if (s2.equals("")){      //s1!="",s2=""
	    s = s1;
	   }
	   else{
	    s =s1+splitString+s2;
	   }
	  }
	 }
	 return s;
	}
	
	/**
	 * Folds left: ("a", null, "c", ",") first joins to "a", then to "a,c".
	 */
	public static String CombineString(String s1, String s2, String s3,String splitString)
	{
		return CombineString(CombineString(s1,s2,splitString),s3,splitString);
	}
	
	public static String CombineString(String s1, String s2, String s3, String s4,String splitString)
	{
		return CombineString(CombineString(s1,s2,s3,splitString),s4,splitString);
	}
	
	public static String CombineString(String s1, String s2, String s3, String s4, String s5,String splitString)
	{
		return CombineString(CombineString(s1,s2,s3,s4,splitString),s5,splitString);
	}
	
	public static String CombineString(String s1, String s2, String s3, String s4, String s5, String s6,String splitString)
	{
		return CombineString(CombineString(s1,s2,s3,s4,s5,splitString),s6,splitString);
	}
	
	public static String CombineString(String s1, String s2, String s3, String s4, String s5, String s6, String s7,String splitString)
	{
		return CombineString(CombineString(s1,s2,s3,s4,s5,s6,splitString),s7,splitString);
	}

	/**
	 * 比如：
	 * 31170430替换为31.170430
	 */
	public static String LocationE6ToLocationE1(String strLonLat)
	{
		// Splits before the last six characters, e.g. 31170430 (length 8) becomes "31" + "." +
		// "170430"; exactly six characters give a leading dot, and fewer throw
		// StringIndexOutOfBoundsException.
		return strLonLat.substring(0,strLonLat.length()-6) + "." + strLonLat.substring(strLonLat.length()-6);
	}
	
	/**
	 * 去掉字符串\r \n \t以及空格
	 */
	public static String ReplaceBlank(String string)
	{
		if (string==null) {
			return null;
		}
		// \s* already covers spaces, tabs and line breaks, so every whitespace character is
		// removed, e.g. " a b " becomes "ab".
		String regex="\\s*|\t|\r|\n";
		return string.replaceAll(regex, "");
	}

    /**
     * 检测CharSequence 是否为空
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        // Null or zero length counts as blank; otherwise the text is blank only when every char is
        // whitespace per Character.isWhitespace.
        if (cs == null || (strLen = cs.length()) <= 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断text是不是http地址
     */
    public static boolean isHttpUrl(String text) {
        if (isBlank(text)) {
            return false;
        }

        try {
            if (text.substring(0, "http://".length()).equalsIgnoreCase("http://")) {
                return true;
            } else if (text.substring(0, "https://".length()).equalsIgnoreCase("https://")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 检查text是不是email地址
     */
    public static boolean isEmail(String text) {
        return isBlank(text) ? false : text.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
    }


    /**
     * 为null时返回"0"
     */
    public static String returnZeroIfNull(String cs) {
        if (cs == null) {
            return "0";
        }
        return cs;
    }


    /**
     * 仅由十六进制字符组成的字符串，如：2323423DDF
     */
    public static boolean isOx(String text) {
        // The whole string must be hex digits, so a 0x prefix or spaces make it false.
        return isBlank(text) ? false : text.matches("[0-9a-fA-F]+");
    }


    /**
     * 仅由数字组成的字符串
     */
    public static boolean isNumber(String text) {
        // Only ASCII 0-9 pass; a sign, decimal point or space gives false.
        return StringUtil.isBlank(text) ? false : text.matches("[0-9]+");
    }
}
