/*
 * Shows a form for sending a message plus a link to chosen friends, with a preview of the shared
 * URL. Building the view hides the preview when shareURL is empty; otherwise it runs
 * TextCrawler.makePreview with callback. onPre shows a loading layout, and onPos fills the preview
 * with the title, canonical URL, description and first image. onPos also wires arrow buttons that
 * step through the page's images through changeImage, and the arrows and changeImage share
 * currentItem. Send requires a non-blank message and at least one selected friend, then calls
 * ZaloHelper.requestSendMessage. Every outcome is forwarded to the caller's listener, followed by
 * dismissing the controller.
 */
package vng.com.gtsdk.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.linkpreview.SourceContent;
import vng.com.gtsdk.linkpreview.TextCrawler;
import vng.com.gtsdk.listener.LinkPreviewCallback;
import vng.com.gtsdk.view.SelectFriendView;

public class ZaloSendMessageViewController extends ViewController {
    private EditText edtMessage;
    private LinearLayout layoutPreviewURL;
    private RelativeLayout layoutLoadingURL;
    private LinearLayout mFailLayoyut;
    private String shareURL;
    private TextCrawler textCrawler = new TextCrawler();
    private SocialListener<String[]> listener;
    /**
     * Index of the thumbnail currently shown; reset to 0 before each preview, updated by
     * changeImage and read by the arrow handlers.
     */
    private int currentItem = 0;
    /**
     * Runs the two crawler phases: onPre while the page is fetched, then onPos with the result. It
     * needs layoutPreviewURL and layoutLoadingURL to be assigned before makePreview is called.
     */
    private LinkPreviewCallback callback = new LinkPreviewCallback() {
        @Override
        public void onPre() {
            layoutPreviewURL.setVisibility(View.GONE);
            layoutLoadingURL.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPos(final SourceContent sourceContent, final boolean isNull) {
            layoutLoadingURL.setVisibility(View.GONE);
            // Every preview widget is looked up inside the preview layout, which is shown only
            // when the page has at least one image.
            View view = layoutPreviewURL;
            LinearLayout info_wrap = (LinearLayout) view.findViewById(R.id.info_wrap);
            LinearLayout title_wrap = (LinearLayout) info_wrap.findViewById(R.id.title_wrap);
            LinearLayout thumbnail_options = (LinearLayout) view.findViewById(R.id.thumbnail_options);
            LinearLayout no_thumbnail_options = (LinearLayout) view.findViewById(R.id.no_thumbnail_options);
            final ImageView image_post_set = (ImageView) view.findViewById(R.id.image_post_set);
            TextView titleTextView = (TextView) title_wrap.findViewById(R.id.title);
            EditText title = (EditText) title_wrap.findViewById(R.id.input_title);
            TextView url = (TextView) view.findViewById(R.id.url);
            TextView description = (TextView) view.findViewById(R.id.description);
            EditText edit_description = (EditText) view.findViewById(R.id.input_description);
            final TextView countTextView = (TextView) thumbnail_options.findViewById(R.id.count);
            CheckBox no_thumbnail_checkbox = (CheckBox) no_thumbnail_options.findViewById(R.id.no_thumbnail_checkbox);
            final Button previousButton = (Button) thumbnail_options.findViewById(R.id.post_previous);
            final Button forwardButton = (Button) thumbnail_options.findViewById(R.id.post_forward);
            // Steps back one image; the target index is currentItem - 1. Arrow enabled states are
            // kept by changeImage and by the setup below.
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentItem >= 0) {
                        changeImage(previousButton, forwardButton, currentItem - 1,
                                sourceContent, countTextView, image_post_set, sourceContent.getImages().get(currentItem - 1));
                    }
                }
            });
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps forward only when a later image exists. For example, with 3 images and
                    // currentItem 1, the target is index 2, which shows "3 of 3" and disables
                    // forward.
                    if (currentItem < sourceContent.getImages().size() - 1) {
                        changeImage(previousButton, forwardButton, currentItem + 1,
                                sourceContent, countTextView, image_post_set, sourceContent.getImages().get(currentItem + 1));
                    }
                }
            });
            // With images present, the counter starts at "1 of N", the thumbnail options appear
            // and the no-thumbnail options are hidden.
            if (sourceContent.getImages().size() > 0) {
                if (sourceContent.getImages().size() > 0) {
                    countTextView.setText("1 of " + sourceContent.getImages().size());
                    thumbnail_options.setVisibility(View.VISIBLE);
                }
                no_thumbnail_options.setVisibility(View.GONE);
                String imageUrl = sourceContent.getImages().get(0);
                if (!imageUrl.contains("http") && !imageUrl.contains("https")) {
                    imageUrl = "https:"+sourceContent.getImages().get(0);
                } else {
                    imageUrl = sourceContent.getImages().get(0);
                }
                // Picasso shows a placeholder while loading and a not-found image on error. The
                // result is resized to 200x200 and center-cropped.
                Picasso.with(ZaloSendMessageViewController.this.view.getContext()).load(imageUrl).
                        placeholder(R.drawable.image).
                        error(R.drawable.gt_image_not_found).
                        resize(200, 200).
                        centerCrop().
                        into(image_post_set);
                // On the first of several images there is nothing to go back to, so the back arrow
                // starts disabled.
                if (currentItem == 0 && sourceContent.getImages().size() > 1) {
                    previousButton.setEnabled(false);
                }
                showHideImage(image_post_set, info_wrap, true);
                titleTextView.setText(sourceContent.getTitle());
                url.setText(sourceContent.getCannonicalUrl());
                description.setText(sourceContent.getDescription());
                layoutPreviewURL.setVisibility(View.VISIBLE);
                // With a single image both arrows are disabled; with more, forward starts enabled.
                if (sourceContent.getImages().size() == 1) {
                    previousButton.setEnabled(false);
                    forwardButton.setEnabled(false);
                } else {
                    forwardButton.setEnabled(true);
                }
            } else {
                // Without images the thumbnail is hidden, info_wrap gets the wider weight, and the
                // whole preview stays hidden.
                showHideImage(image_post_set, info_wrap, false);
                layoutPreviewURL.setVisibility(View.GONE);
            }
        }
    };

    public ZaloSendMessageViewController(String shareURL, SocialListener<String[]> listener) {
        super(R.layout.gt_zalo_send_message);
        this.shareURL = shareURL;
        this.listener = listener;

        // The constructor stores shareURL and listener first because initView reads shareURL right
        // away and the button handlers use listener.
        initView();
    }

    @Override
    protected void setupLocalizable() {

    }

    private void initView() {
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                GTSDK.shared.dismissController();
            }
        });

        final Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link sent is always shareURL as given, whether or not its preview loaded.
                String link = shareURL;
                // Trimming means a message of only spaces counts as empty and is rejected.
                String msg = edtMessage.getText().toString().trim();

                if (msg.isEmpty()) {
                    Utils.showAlert(Utils.getString(R.string.gt_empty_message));
                    return;
                }

                // The selector is looked up at click time, so the IDs are the ones picked just
                // before Send.
                SelectFriendView selectFriendView = ZaloSendMessageViewController.this.view.findViewById(R.id.btnSelectFriend);
                String[] ids = selectFriendView.getFriendsID();

                if (ids.length == 0) {
                    Utils.showAlert(Utils.getString(R.string.gt_empty_friends));
                    return;
                }

                // Wraps the caller's listener so that success, failure and cancel are each passed
                // on and then the controller is dismissed.
                ZaloHelper.requestSendMessage(ids, link, msg, new SocialListener<String[]>() {
                    @Override
                    public void onSuccess(String[] friendsID) {
                        listener.onSuccess(friendsID);
                        GTSDK.shared.dismissController();
                    }

                    @Override
                    public void onFail(String message) {
                        listener.onFail(message);
                        GTSDK.shared.dismissController();
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        GTSDK.shared.dismissController();
                    }
                });
            }
        });

        // These lookups must come before showPreviewLinkLayout, because both the empty-URL path
        // and the crawler callback use these layouts.
        edtMessage = view.findViewById(R.id.txtMessage);
        layoutPreviewURL = view.findViewById(R.id.zaloFeed);
        layoutLoadingURL = view.findViewById(R.id.mto_zalosocial_loading);
        mFailLayoyut = view.findViewById(R.id.gt_zalosocial_failed);

        showPreviewLinkLayout();
    }

    private void showPreviewLinkLayout() {
        currentItem = 0;
        // A null or empty shareURL skips the crawler and just hides the preview.
        if (TextUtils.isEmpty(shareURL)) {
            layoutPreviewURL.setVisibility(View.GONE);
        } else {
            textCrawler.makePreview(callback, shareURL);
        }
    }

    /**
     * info_wrap has zero width and a layout weight that sets its share of the row: 2 when the
     * thumbnail is shown beside it, 3 when the thumbnail is gone.
     */
    private void showHideImage(View image_post_set, View info_wrap, boolean showImage) {
        if (showImage) {
            image_post_set.setVisibility(View.VISIBLE);
            info_wrap.setPadding(5, 5, 5, 5);
            info_wrap.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
        } else {
            image_post_set.setVisibility(View.GONE);
            info_wrap.setPadding(5, 5, 5, 5);
            info_wrap.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
        }
    }

    /**
     * Loads imageUrl into the thumbnail, stores item as the current index, and updates the arrows
     * and label. For example, item 2 of 3 enables back, disables forward and shows "3 of 3".
     */
    private void changeImage(Button previousButton, Button forwardButton, int item,
                             final SourceContent sourceContent, TextView countTextView,
                             ImageView image_post_set, String imageUrl) {
        // Same scheme rule as for the first image: any URL without "http" gets an "https:" prefix
        // before loading.
        if (!imageUrl.contains("http") && !imageUrl.contains("https")) {
            imageUrl = "https:" + imageUrl;
        }
        Picasso.with(Utils.getActivity()).load(imageUrl)
                .placeholder(R.drawable.image)
                .error(R.drawable.gt_image_not_found)
                .resize(200, 200)
                .centerCrop()
                .into(image_post_set);
        // currentItem is stored before the arrows and counter are updated, because both are
        // computed from the new index.
        currentItem = item;
        if(currentItem == 0){
            previousButton.setEnabled(false);
        }else{
            previousButton.setEnabled(true);
        }
        if(currentItem ==sourceContent.getImages().size()-1){
            forwardButton.setEnabled(false);
        }else{
            forwardButton.setEnabled(true);
        }
        countTextView.setText((currentItem + 1) + " of " + sourceContent.getImages().size());
    }
}
