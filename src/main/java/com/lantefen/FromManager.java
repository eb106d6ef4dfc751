/*
 * Keeps a process-wide registry of open screens in a static WeitongMap keyed by each object's
 * hashCode, reached through the single FromManager instance. Screens are registered with
 * AddFromToStack, read with GetActiveFrom and dropped one at a time with RemoveFromFormStack.
 * RemoveFrom swaps the whole map out and finishes the screens it held, putting back the ones it
 * keeps.
 */
package com.lantefen;

import android.app.Activity;

import com.lantefen.api.Arithmetic.WeitongMap;

import java.util.Map;

public class FromManager
{
   /**
    * 所有的Activity信息
    */
   private static WeitongMap<Integer,Object> forms;
    
    private FromManager(){}
    private static FromManager instance=null;
    
    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static FromManager getInstance(){
    	if(FromManager.instance==null){
    		FromManager.instance=new FromManager();
    	}
    	return FromManager.instance;
    }
    
    public Object GetActiveFrom()
    {
    	// Returns null before anything has been registered; otherwise it returns what the map
    	// gives as its last node.
    	return FromManager.forms==null?null:FromManager.forms.GetLastNode();
    }

    public  void  AddFromToStack(Object activity)
    {
        // The map is created on the first registration; a null activity creates the map but is
        // never added.
        if(FromManager.forms==null)
        {
        	FromManager.forms=new WeitongMap<Integer,Object>();
        }
        if(activity!=null)
        	FromManager.forms.add(activity.hashCode(), activity);
    }

    public Boolean  RemoveFromFormStack(Object activity)
    {
        // Looks the object up by its hashCode, the same key AddFromToStack uses; the result is
        // true only for a non-null object whose removal returned a previous value, so removing an
        // object that was never added gives false.
        return activity!=null && FromManager.forms.remove(Integer.valueOf(activity.hashCode()))!=null ? true:false;
    }

    /// 关闭全部窗体
   
    public void RemoveFrom(boolean RemoveFirshActivity)
    {
        WeitongMap<Integer,Object> TempActiviytList=null;
        try
        {
            // Locks the current map and replaces it with an empty one, so screens that are kept or
            // registered while the old entries close land in the fresh map; if forms was never
            // created the exception is swallowed, and an empty map leaves TempActiviytList null,
            // so nothing is closed in either case.
            synchronized (FromManager.forms)
            {
                if (FromManager.forms.size() > 0)
                {
                    TempActiviytList = FromManager.forms;
                    FromManager.forms = new WeitongMap<Integer,Object>();
                }
            }
        }
        catch (Exception e)
        {
        }
        if (TempActiviytList != null)
        {
            try
            {
                for (Map.Entry<Integer,Object> item : TempActiviytList.entrySet())
                {
                    // Each entry has its own try, so one failing finish does not stop the rest
                    // from closing.
                    try
                    {
                        // BaseFrom is tested before plain Activity so its isFirstFrom flag is
                        // consulted; with RemoveFirshActivity false a first screen survives, and
                        // objects that are neither kind are put back untouched.
                        if (item.getValue() instanceof BaseFrom)
                        {
                            BaseFrom itemBase = (BaseFrom)item.getValue();
                            if (!RemoveFirshActivity && itemBase.isFirstFrom)
                            {
                                // kept open, so it stays in the manager's new map
                                FromManager.forms.add(item.getKey(), item.getValue());
                                continue;
                            }
                            itemBase.finish();
                        }
                        else if(item.getValue() instanceof Activity)
                        {
                            (( Activity)item.getValue()).finish();
                        }
                        else
                        {
                        	FromManager.forms.add(item.getKey(), item.getValue());
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                // The old map is emptied after the loop so it no longer holds the closed screens.
                TempActiviytList.clear();
            }
            catch (Exception e)
            {

            }
        }
    }

}
