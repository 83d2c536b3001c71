/*
 * Shows a deposit confirmation built from the account, amount, optional deposit type and front and
 * back image paths given to newInstance. On resume it closes the activity if the user is logged
 * out. Otherwise it starts an AspectRatioResizer on each image view. When a resize callback
 * arrives, the matching path is decoded into a thumbnail and shown, falling back to a camera icon
 * on failure. The submit button only navigates back.
 */
package com.bralador.mobile3.checking;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;
import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CheckCaptureActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.util.AspectRatioResizer;
import com.bralador.mobile3.util.Utils;

public class CreateCheckDepositDoneFragment extends Fragment implements View.OnClickListener, AspectRatioResizer.AspectRatioCallback {
	public static final String TAG = CreateCheckDepositDoneFragment.class.getSimpleName();
	private static final String EXTRA_ACCOUNT = "acct";
	private static final String EXTRA_AMOUNT = "amt";
	private static final String EXTRA_BACK = "back";
	private static final String EXTRA_FRONT = "front";
	private static final String EXTRA_DEPOSIT_TYPE = "depositType";

	private Bitmap backThumbnail = null;
	private Bitmap frontThumbnail = null;

	private ImageView backImage;
	private ImageView frontImage;
	private ViewHolderFactory.ViewHolder mHolder;
	
	private static int[] mViewIds = new int[]{
		R.id.checking_info,
		R.id.checking_account,
		R.id.checking_amount,
		R.id.front_done,
		R.id.back_done,
		R.id.checking_submit_button,
		R.id.deposit_type,
	};

	/**
	 * Values go into the fragment arguments so they are available again when the fragment is
	 * recreated; a null image path leaves that image view as the layout set it.
	 */
	public static CreateCheckDepositDoneFragment newInstance(String account, String amount, String frontPath, String backPath, String depositType) {
		CreateCheckDepositDoneFragment instance = new CreateCheckDepositDoneFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ACCOUNT, account);
		bundle.putString(EXTRA_AMOUNT, amount);
		bundle.putString(EXTRA_FRONT, frontPath);
		bundle.putString(EXTRA_BACK, backPath);
		bundle.putString(EXTRA_DEPOSIT_TYPE, depositType);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		getActivity().setTitle(R.string.checking_deposit_check);
		View layout = inflater.inflate(R.layout.fragment_check_done_deposit, container, false);
        mHolder = new ViewHolderFactory.ViewHolder(layout, mViewIds);
		
        mHolder.setTextViewText(R.id.checking_info, 
        		Html.fromHtml(Utils.getRawAsString(getActivity(), R.raw.checking_done)));
        mHolder.setTextViewText(R.id.checking_account, 
        		String.format("%s: %s", getString(R.string.checking_account), getArguments().getString(EXTRA_ACCOUNT)));
        // A literal dollar sign is put before the amount, so an amount of "12.50" shows as the
        // amount label followed by ": $12.50".
        mHolder.setTextViewText(R.id.checking_amount, 
        		String.format("%s: $%s", getString(R.string.checking_amount), getArguments().getString(EXTRA_AMOUNT)));
        
        String depositType = getArguments().getString(EXTRA_DEPOSIT_TYPE);
        // A null or empty deposit type hides the row with GONE, so it takes no space in the
        // layout.
        if (!Strings.isNullOrEmpty(depositType)) {
			mHolder.setTextViewText(R.id.deposit_type,
					String.format("%s: %s", getString(R.string.check_deposit_type), getArguments().getString(EXTRA_DEPOSIT_TYPE)));
		} else {
			mHolder.setViewVisibility(R.id.deposit_type, View.GONE);
		}
        
        
        frontImage = mHolder.getImageView(R.id.front_done);
        backImage = mHolder.getImageView(R.id.back_done);
        
        mHolder.getView(R.id.checking_submit_button).setOnClickListener(this);
        return layout;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user is not shown deposit details; the whole activity is finished.
		if (!Base.getAccountManager().isLoggedIn()) {
			getActivity().finish();
		} else {
			// The ratio is ASPECT_HEIGHT divided by ASPECT_WIDTH and is used for both image views,
			// so both are sized the same way.
			float ratio = (float)(CheckCaptureActivity.ASPECT_HEIGHT/CheckCaptureActivity.ASPECT_WIDTH);
			// New resizers are created on each resume, so thumbnails are rebuilt every time the
			// screen comes back.
			new AspectRatioResizer(frontImage, ratio, 1, this);
			new AspectRatioResizer(backImage, ratio, 1, this);
		}
    }
	
	private void applyThumbnail(int side, String imagePath) {
		if (imagePath != null) {
			try {
				// The front view's width is used as the thumbnail width for both sides.
				int w = frontImage.getWidth();
				Bitmap img= Utils.createThumbnail(imagePath, w);				
				setImageButton(side, imagePath, img); 
			} catch(Exception e) {
				// Any failure while building the thumbnail puts the camera placeholder back for
				// that side.
				resetImageButton(side);
			}
		}		
	}	
	
	private void resetImageButton(int side) {
		setImageButton(side, null, null);
	}
	
	// side: 1 = front of the check, anything else = back
	private void setImageButton(int side, String path, Bitmap thumbnail) {
		if (side == 1) {
			// The last thumbnail is kept in a field; a null thumbnail shows the btn_camera
			// drawable.
			frontThumbnail = thumbnail;			
			if (frontThumbnail != null) {
				frontImage.setImageBitmap(frontThumbnail);
			} else {
				frontImage.setImageResource(R.drawable.btn_camera);				
			}
		} else {
		 	backThumbnail = thumbnail;
			if (backThumbnail != null) {
				backImage.setImageBitmap(backThumbnail);
			} else {
				backImage.setImageResource(R.drawable.btn_camera);				
			}
		}
	}

	@Override
	public void onClick(View view) {		
		switch(view.getId()) {
			case R.id.checking_submit_button:
				//pop the stack off
				getActivity().onBackPressed();
				break;
		}
		
	}

	@Override
	public void onAspectResize(View view) {
		// Picks the side by comparing view identity; a callback for any other view is ignored.
		if (view == frontImage) applyThumbnail(1, getArguments().getString(EXTRA_FRONT));
		else if (view == backImage) applyThumbnail(2, getArguments().getString(EXTRA_BACK));
	}
}
