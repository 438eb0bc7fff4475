package com.torvaren.app.client.params;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryParser {

	/** Parse query string returning the structure to extract values
	 * 
	 * @param query Query string
	 * @return Parsed values
	 */
	public static ParamSet parse(String query) {
		
		HashMap<String, ParamValue> map = parseMap(query);
		
		return new ParamSet(map);
	}
	
	/** Parse query string returning simple map to extract values with the help of ParamValue structures
	 * 
	 * @param query Query string
	 * @return Map with parsed values
	 */
	public static HashMap<String, ParamValue> parseMap(String query) {

		// A null or empty query returns null rather than an empty map, so callers must handle
		// null. ParamSet tolerates a null map.
		if (!TextUtils.isEmpty(query)) {
			
			HashMap<String, ParamValue> map = new HashMap<String, ParamValue>();
			
			// An item is either text up to a bracketed list (pipes inside brackets stay in the
			// item) or a run of text free of pipes and brackets. Example: "a=1|b=[x|y]|c" yields
			// "a=1", "b=[x|y]" and "c".
			Pattern patternItem = Pattern.compile("([^\\|]*\\[[^\\]]*\\]|[^\\|\\[]+)");
			Matcher m = patternItem.matcher(query.trim());

			while (m.find()) {
				
				String item = m.group(1);
				
				if (!TextUtils.isEmpty(item)) {
					
					// The limit of 2 splits only at the first '=', so a value may itself contain
					// '='.
					String parts[] = item.trim().split("=", 2);
					
					if (parts.length > 0 ) {
						
						String key = parts[0].trim();
						
						if (!TextUtils.isEmpty(key)) {
							
							// A bare key with no '=' is stored as type Empty with a null value.
							if (parts.length == 1) {
								map.put(key, new ParamValue(ParamValue.ValueType.Empty, null));
							} else if (parts.length == 2) {
								
								String value = parts[1].trim();
								ParamValue pv;
								
								if (!TextUtils.isEmpty(value)) {
									// Only a value that both starts with '[' and ends with ']'
									// becomes an Array; anything else is kept as a String.
									if (value.charAt(0) == '[' && value.charAt(value.length()-1) == ']' ) {
										ArrayList<String> list = new ArrayList<String>();
										
										String valueArrayString = value.substring(1, value.length()-1).trim();
										
										if (!TextUtils.isEmpty(valueArrayString)) {
	
											Pattern patternItemList = Pattern.compile("([^\\|]+)");
											Matcher mi = patternItemList.matcher(valueArrayString);
	
											// Blank list entries are dropped, so "[a||b]" gives
											// [a, b] and "[]" gives an empty list.
											while (mi.find()) {
												
												String listItemValue = mi.group(1).trim();
												
												if (!TextUtils.isEmpty(listItemValue)) {
													list.add(listItemValue);
												}
											}
										}
										
										pv = new ParamValue(ParamValue.ValueType.Array, list);
									} else {
										pv = new ParamValue(ParamValue.ValueType.String, value);
									}
								} else {
									// "key=" gives an empty String, which is distinct from the
									// Empty type that a bare key gets.
									pv = new ParamValue(ParamValue.ValueType.String, "");
								}
								
								// A repeated key overwrites the earlier one, so the last
								// occurrence wins.
								map.put(key, pv);
							} 
						}
					}
				}
			}
			
			return map;
		}
		
		return null;
	}
	
	/** Parameter value structure */
	public static class ParamValue
	{
		public enum ValueType {
			Empty, String, Array
		}
		
		private ValueType type;
		private Object value;
		
		/** Creator
		 * 
		 * @param type Value type
		 * @param value Any value associated with the type. If type is Empty then value should be null
		 */
		public ParamValue(ValueType type, Object value) {
			this.type = type;
			this.value = value;
		}
		
		/** Return whole object value. It could be some of String, ArrayList object.
		 * 
		 * @return Value object
		 */
		public Object getValue() {
			return value;
		}
		
		/** Return value as String if type is String otherwise null
		 * 
		 * @return String value or null
		 */
		public String asString() {
			// Both the type tag and the runtime class must match, so a mislabelled value yields
			// null instead of a cast failure.
			return (value != null && type == ValueType.String && value instanceof String) ? (String)value : null;
		}
		
		/** Return value as ArrayList if type is Array otherwise null
		 * 
		 * @return ArrayList value or null
		 */
		public ArrayList<String> asArray() {
			return (value != null && type == ValueType.Array && value instanceof ArrayList) ? (ArrayList<String>)value : null;
		}
	}
	
	/** Parsed params structure to simplify extraction values */
	public static class ParamSet
	{
		private HashMap<String, ParamValue> map;
		
		public ParamSet(HashMap<String, ParamValue> map) {
			this.map = map;
		}
		
		/** Get ValueParam by given key
		 * 
		 * @param keyName Key name
		 * @return ParamValue if key name exists, otherwise null
		 */
		public ParamValue get(String keyName) {
			// Returns null both for a missing key and for a set built from a null map.
			return (map != null && map.containsKey(keyName)) ? map.get(keyName) : null;
		}
		
		/** Convenience method. Try to return value as String if exists key name and type of Value is String
		 * 
		 * @param keyName Key name
		 * @return String value if exists, otherwise null
		 */
		public String getString(String keyName) {
			
			ParamValue param = get(keyName);
			
			return (param != null) ? param.asString() : null;
		}

		/** Convenience method. Try to return value as ArrayList<String> if exists key name and type of Value is Array
		 * 
		 * @param keyName Key name
		 * @return ArrayList value if exists, otherwise null
		 */
		public ArrayList<String> getArray(String keyName) {
			
			ParamValue param = get(keyName);
			
			return (param != null) ? param.asArray() : null;
		}
	}
}
