package com.belrevex.lepaoplus.module.component.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel viewAdapter.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position in the viewAdapter. You can either create a View manually or inflate it from an XML layout file. When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
     * @param position The position of the item within the viewAdapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     */
    public View getItem(int position, View convertView, ViewGroup parent);
    
    /**
     * Get the back view that will be used when {@link #getItem(int, View, ViewGroup)} return null;
     * <br/>If returned null, then an empty View will be used instead of.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return the empty view 
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this ViewAdapter.
     *
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this ViewAdapter via {@link #registerDataSetObserver}
     *
     * @param observer the object to unregister
     * @see #registerDataSetObserver
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
