package SyleVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps entries in insertion order, with a separate list of keys in the order they were added.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CacheDataMap 
{
	private LinkedHashMap mMap;
	private int mapSize;
	private int existingDataSize;
	private ArrayList mapArray;
	// The size is both the initial capacity and the entry count at which addElement removes an
	// entry before inserting.
	public CacheDataMap(int size)
	{
		mMap=new LinkedHashMap(size); 
		mapSize=size;
		mapArray=new ArrayList();
		
	}

	public void addElement(Object key , Object Value)
	{
		int fillSize = mMap.values().size();
		if(mapSize == fillSize ){
			// Map is full: drop the entry keyed by the last index
			mMap.remove(fillSize-1);
		}
		// A key already present is replaced in place, so it is counted and listed once.
		if(!mMap.containsKey(key)){
			existingDataSize++;
			mapArray.add(key);
		}
		mMap.put(key, Value);
	}

	public boolean isExist(Object key)
	{
		if(mMap.containsKey(key)){return true;}
		else{return false;}
	}

	public Object get(Object key)
	{
		return mMap.get(key);
	}

	public void remove(Object toRemove)
	{
		if(mMap.containsKey(toRemove)){existingDataSize--;}
		mMap.remove(toRemove);
		mapArray.remove(toRemove);
	}
	
	public void clear()
	{
		mMap.clear();
		mapArray.clear();
		existingDataSize=0;
	}
	
	// Returns the internal key list itself, so callers see later additions and removals.
	public ArrayList getArraylist()
	{
		return mapArray;
	}
	
	public int getDataSize()
	{
		return existingDataSize;
	}
}
