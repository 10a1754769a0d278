package com.es.es_edu.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilterCharacterTool {

	/**
	 * 过滤特殊字符
	 * @param str
	 * @return
	 * @throws PatternSyntaxException	 */
	public String FilterCharacters(String str) throws PatternSyntaxException {
		/**
		 * 正则语法规则 代表的含义 
		 * \ 将下一字符标记为特殊字符、或原义字符、向后引用、或八进制转义符
		 * x 匹配 x 
		 * .  匹配任意字符 
		 * \040  匹配空格 
		 * \f  匹配换页符 
		 * \n  匹配换行符 
		 * \r  匹配回车符 
		 * \s  匹配任何空白字符，包括空格、制表符、换页符等 等。 
		 */
		//并且消除首和尾的内容
		String regEx = "[`~!@$^*(){}';',\\[\\]<>~！￥…… *（）+| 【】；：——\"'“”‘’。，、？]"; 
		Pattern p = Pattern.compile(regEx); 
		Matcher m = p.matcher(str); 
		// trim only strips leftover whitespace, like tabs or newlines, at the ends.
		return (m.replaceAll("")).trim(); 
	}
}
