/*
 * Delays autocomplete filtering until typing pauses, and shows an optional progress bar while a
 * query is pending. Each filter request is queued on a handler, and only the last one within the
 * delay reaches the parent's filtering. A finished filter hides the bar again.
 */
package els.ge.postalonapp.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import els.ge.postalonapp.controls.adapter.ShopListAdapter;

public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private ProgressBar mLoadingIndicator;
    private final Handler mHandler;
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAUL_AUTOCOMPLETE_DELAY = 800;

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Messages run on the looper of the thread that creates the view and pass the queued text
        // to the parent's filtering.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DelayAutoCompleteTextView.super.performFiltering( (CharSequence) msg.obj, msg.arg1 );
            }
        };
	}
	
	public void setLoadingIndicator( ProgressBar progressBar ) {

        mLoadingIndicator = progressBar;

        if( mLoadingIndicator != null ) {

            mLoadingIndicator.setVisibility( GONE );
        }
	}

	@Override
	protected void performFiltering( CharSequence text, int keyCode ) {

        if( mLoadingIndicator != null ) {

            mLoadingIndicator.setVisibility( VISIBLE );
        }

        // Removing the queued request before posting restarts the 800 ms wait on every change;
        // with keys typed 300 ms apart, filtering runs once, 800 ms after the last key.
        mHandler.removeMessages( MESSAGE_TEXT_CHANGED );
        mHandler.sendMessageDelayed( mHandler.obtainMessage( MESSAGE_TEXT_CHANGED, text ), DEFAUL_AUTOCOMPLETE_DELAY );
	}

	@Override
	public void onFilterComplete( int count ) {

		if( mLoadingIndicator != null ) {

            mLoadingIndicator.setVisibility( GONE );
        }

		super.onFilterComplete( count );
	}

    public boolean isUrlValid() {

        boolean result = false;

        // Any adapter that is set must be a ShopListAdapter, or the cast throws; the result is
        // true only for non-empty text that the adapter finds by URL.
        ShopListAdapter adapter = (ShopListAdapter) getAdapter();

        if( adapter != null ) {

            String website = getText().toString();

            if( ! TextUtils.isEmpty( website ) ) {

                result = adapter.findByUrl( website ) != null;
            }
        }

        return result;
    }
}
