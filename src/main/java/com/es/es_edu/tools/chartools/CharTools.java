/*
 * Counts non-overlapping occurrences of a substring, either as a number or as a list holding one
 * copy of the key per match.
 */
package com.es.es_edu.tools.chartools;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断再次出现的频次
 */
public class CharTools {  
    public static int count(String s,String key) {  
        int count=0;  
        int fromIndex=0;  
        while(fromIndex < s.length() && s.indexOf(key, fromIndex)>-1) {  
            count++;  
            // Restarting after the whole match keeps hits from overlapping: "aaaa" with key "aa"
            // counts 2, not 3.
            fromIndex=s.indexOf(key, fromIndex)+key.length();  
        }  
        return count;  
    }  
    
    /**
     * 返回再次出现的频次
     */
    public static List<String> getList(String s,String key) {  
        List<String> mlist = new ArrayList<String>();
        int fromIndex=0;  
        while(fromIndex < s.length() && s.indexOf(key, fromIndex)>-1) {
        	mlist.add(new String(key));
            fromIndex=s.indexOf(key, fromIndex)+key.length();  
        }  
        return mlist;  
    }  
}
