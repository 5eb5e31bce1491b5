package els.ge.postalonapp.controls.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the online shops whose address contains the typed text, as the web service finds them.
 */
public class ShopListAdapter extends ArrayAdapter<ListItem> {

    private List<ListItem> mShops = new ArrayList<>();
    private Runnable mOnAfterFilterPerform;

    public ShopListAdapter( Context context ) {
        super( context, android.R.layout.simple_dropdown_item_1line );
    }

    /**
     * @param onAfterFilterPerform Run on the UI thread after each filtering
     */
    public void setOnAfterFilterPerform( Runnable onAfterFilterPerform ) {
        mOnAfterFilterPerform = onAfterFilterPerform;
    }

    /**
     * Finds a shop by its address
     * @param url Shop address
     * @return The shop with that address, or null
     */
    public ListItem findByUrl( String url ) {

        for( ListItem shop : mShops ) {

            if( shop.toString().equalsIgnoreCase( url.trim() ) ) {

                return shop;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return mShops.size();
    }

    @Override
    public ListItem getItem( int position ) {
        return mShops.get( position );
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering( CharSequence constraint ) {

                FilterResults results = new FilterResults();

                if( constraint != null ) {

                    try {
                        List<ListItem> shops = WebService.getShops( constraint.toString().trim(), Settings.getCurrent().getLanguage() );
                        results.values = shops;
                        results.count = shops.size();
                    } catch( Exception ex ) {
                        UtilFuncs.logException( "SHOP_LIST", ex );
                    }
                }

                return results;
            }

            @Override
            @SuppressWarnings( "unchecked" )
            protected void publishResults( CharSequence constraint, FilterResults results ) {

                mShops = results.values != null ? (List<ListItem>) results.values : new ArrayList<ListItem>();

                if( results.count > 0 ) {

                    notifyDataSetChanged();
                }
                else {

                    notifyDataSetInvalidated();
                }

                if( mOnAfterFilterPerform != null ) {

                    mOnAfterFilterPerform.run();
                }
            }
        };
    }
}
