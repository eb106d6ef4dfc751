/*
 * A hash map that also keeps key order: a HashMap holds the values and a parallel list holds each
 * key once, in insertion order or at a chosen position. Every mutator updates both together, so
 * size() from the map matches the list length, and getIndex and GetLastNode read values by list
 * position.
 */
package com.lantefen.api.Arithmetic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeitongMap<K,V> {
	private List<K> keys=new ArrayList<K>(); 
	private HashMap<K,V> values=null;

	public WeitongMap(int capacity) { 
		values=new HashMap<K,V>(capacity,0.85f);
	};
	public WeitongMap() { 
		this(5);
	}; 
	 public V put(K key, V value) { 
         if(!values.containsKey(key)){
        	 keys.add(key);
        	 return values.put(key, value);
         }else{
        	 return values.put(key, value);
          }
   } 
	 /**
	  * Returns true only when the key already held a non-null value that was replaced; a new key
	  * gives false.
	  */
	 public boolean add(K key, V value) { 
         return put(key, value)!=null;
  } 

	 /**
	  * An existing key is first taken out of the order, so the position counts against the
	  * shortened list: keys [a,b,c] with insert(0,c,v) become [c,a,b].
	  */
	 public void insert(int postion, K key, V value) { 
       if(values.containsKey(key)){
    	   keys.remove(key);
       }
       values.put(key, value);
       keys.add(postion, key);
	}
	 public V remove(K key) { 
       if(values.containsKey(key)){
    	   keys.remove(key);
    	   return values.remove(key);
       }else{
    	   return null;
       }
	 }
	public void clear() { 
       keys.clear();
       values.clear();
	 }
	public List<K>  getKeys(){
    	return keys;
    }
	 public V getIndex(int postion) { 
           if(postion<0 ||keys.size()<=0||postion>=keys.size())return null;
		   return values.get(keys.get(postion));
	}
	 public boolean containsKey(K key) { 
         return values.containsKey(key);
	 }
	 public Set<Map.Entry<K, V>> entrySet() { 
		 return values.entrySet();
	}
	 public V get(K key) { 
         return values.get(key);
	 }
   public int size(){
       return values.size();
   } 
   public void addlistByIndex(int postion,WeitongMap<K,V> list){
	  values.putAll(list.values);
	  keys.addAll(postion, list.getKeys());
   } 
   public V GetLastNode(){
	  return keys.size()>0? values.get(keys.get(keys.size()-1)):null;
   }
}
