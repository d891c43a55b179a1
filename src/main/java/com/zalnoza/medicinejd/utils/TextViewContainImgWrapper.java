/*
 * Turns text holding <img .../> tags into a TextView that shows those tags as pictures loaded by
 * Glide, and opens a bottom dialog that pages through the pictures on tap. The calls run as a
 * chain on one shared instance. from() sets the activity and a fresh config. parseStringIntoText()
 * swaps each tag for an "@" placeholder, recording its offset and URL. into() puts the text on the
 * view and loads each image into an ImageSpan over its placeholder. The config lives on the shared
 * instance, so one chain must reach into() before the next from() starts.
 */
package com.zalnoza.medicinejd.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalnoza.medicinejd.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewContainImgWrapper {

    /**
     * Group 1 is the src value. The match needs whitespace before src, stops the value at a quote
     * or whitespace, and needs whitespace or "/>" after it.
     */
    private static final Pattern IMG_URL = Pattern.compile("\\ssrc\\s*=\\s*['\"]?([^'\"\\s]+?)['\"]?\\s*(?:/>|\\s)");
    /**
     * Lazily created shared instance, held in a static field.
     */
    static TextViewContainImgWrapper wrapper;
    /**
     * Reset by each from() and filled by parseStringIntoText().
     */
    StringConfig stringConfig;
    /**
     * Set by from() and cleared by into().
     */
    Activity mActivity;
    /**
     * Decoded once and reused by later calls, since from() decodes it only while it is null.
     */
    Bitmap errorBitmap;

    private TextViewContainImgWrapper() {
    }

    /**
     * Creates the instance on the first call only; later calls return the same object.
     */
    public static TextViewContainImgWrapper instanceOf() {
        if (wrapper == null) {
            wrapper = new TextViewContainImgWrapper();
        }
        return wrapper;
    }

    public TextViewContainImgWrapper from(Activity activity) {
        stringConfig = new StringConfig();
        mActivity = activity;
        if (errorBitmap == null) {
            errorBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_do_exam_img_error);
        }
        return this;
    }

    /** 递归地把每个 <img .../> 替换为占位符 "@"，并记录其位置与图片地址 */
    public TextViewContainImgWrapper parseStringIntoText(final String contentString) {
        // A tag counts only when the first "/>" starts more than three characters after the first
        // "<img". Otherwise the string is treated as final text.
        if (contentString.indexOf("<img") != -1 && contentString.indexOf("/>") != -1 && contentString.indexOf("/>") - contentString.indexOf("<img") > 3) {
            final StringConfig.StringInnerConfig innerConfig = new StringConfig.StringInnerConfig();
            stringConfig.configs.add(innerConfig);
            String subString;
            // Offset of the tag in the string as it now stands. Earlier tags are already a single
            // "@", so this equals the placeholder's index in the final text. E.g. "ab<img
            // src='x'/>cd<img src='y'/>" gives 2, then 5 in "ab@cd<img src='y'/>", and the final
            // text is "ab@cd@".
            innerConfig.start = contentString.indexOf("<img");
            // Cuts from the first "<img" through the first "/>", inclusive.
            subString = contentString.substring(innerConfig.start, contentString.indexOf("/>") + 2);
            // The URL is the src attribute's value: "<img src='a.png'/>" and
            // "<img width=\"9\" src=\"a.png?w=1\" alt=\"\" />" give "a.png" and "a.png?w=1".
            Matcher url = IMG_URL.matcher(subString);
            // Fallback when the pattern fails. E.g. "<imgsrc='x'/>" splits to "'x'/>", which
            // becomes "x". A tag with no "=" leaves one piece, so index 1 throws
            // ArrayIndexOutOfBoundsException.
            innerConfig.imgUrl = url.find() ? url.group(1) : subString.split("=")[1].replace("'", "").replace("/>", "");
            // Pattern.quote makes the tag match as literal text, since it can hold regex
            // characters such as '?' or '.'. The first match is the tag at innerConfig.start.
            String result = contentString.replaceFirst(Pattern.quote(subString), "@");
            // Recurses once per tag; the last call stores the text once no tag remains.
            parseStringIntoText(result);
        } else {
            stringConfig.resultString = contentString;
        }
        return this;
    }


    /**
     * Expects from() and parseStringIntoText() to have run on this instance, since it reads the
     * activity and config they set.
     */
    public TextViewContainImgWrapper into(final TextView targetView, int width, int height) {
        // This call's callbacks keep their own activity, and the shared instance lets go of it, so
        // a later from() or a finished screen does not reach this text.
        final Activity activity = mActivity;
        mActivity = null;
        if (stringConfig.configs.size() != 0) {
            final ArrayList<String> imgUrls = new ArrayList<>();
            // Trailing empty pieces are dropped, so text made only of "@" gives zero pieces. A lone
            // image is then loaded at index 0; two or more go through the loop below.
            String[] split = stringConfig.resultString.split("@");
            final SpannableString spannableString = new SpannableString(stringConfig.resultString);
            if (split.length == 0 && stringConfig.configs.size() == 1) {
                imgUrls.add(stringConfig.configs.get(0).imgUrl);
                Glide.with(activity).load(stringConfig.configs.get(0).imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bitmap;
                        // A null resource arrives through onLoadFailed below, and the error bitmap
                        // is drawn in its place.
                        if (resource == null) {
                            bitmap = errorBitmap;
                        } else {
                            bitmap = resource;
                        }
                        ImageSpan imgspan = new ImageSpan(activity, bitmap);
                        // The span covers the single "@" at offset 0. setText runs again so the
                        // view picks up the span just added.
                        spannableString.setSpan(imgspan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        targetView.setText(spannableString);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        onResourceReady(null, null);
                    }
                });
            } else {
                // Each image loads on its own, so spans land in whatever order the loads finish.
                // All of them share one SpannableString, so each setText shows every span set so
                // far.
                for (final StringConfig.StringInnerConfig innerConfig : stringConfig.configs) {
                    imgUrls.add(innerConfig.imgUrl);
                    Glide.with(activity).load(innerConfig.imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bitmap;
                            if (resource == null) {
                                bitmap = errorBitmap;
                            } else {
                                bitmap = resource;
                            }
                            ImageSpan imgspan = new ImageSpan(activity, bitmap);
                            // Covers exactly the "@" recorded for this tag; e.g. start 5 spans 5
                            // to 6.
                            spannableString.setSpan(imgspan, innerConfig.start, innerConfig.start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            targetView.setText(spannableString);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            onResourceReady(null, null);
                        }
                    });
                }
            }
            // The URL list rides on the view tag and the click handler reads it back, so the tag
            // must keep holding this list.
            targetView.setTag(imgUrls);
            // Shown at once with "@" placeholders; the callbacks set the text again as images
            // arrive.
            targetView.setText(spannableString);
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImgDialog(activity, (ArrayList<String>) v.getTag());
                }
            });
        } else {
            // With no tags, the text goes in as plain characters.
            targetView.setText(stringConfig.resultString);
        }

        return this;
    }

    public void setListener() {

    }

    /**
     * Bottom-anchored dialog, full width and 300dp tall, that pages through the tapped text's
     * images in tag order.
     */
    private void showImgDialog(final Activity activity, final ArrayList<String> imgUrls) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_img, null);
        final ViewPager vp_img = view.findViewById(R.id.vp_img);
        vp_img.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(activity);
                // Each page loads its image when it is created, and the pager may create and
                // destroy pages repeatedly.
                Glide.with(activity).load(imgUrls.get(position)).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view returned by instantiateItem, which isViewFromObject matches by
                // identity.
                container.removeView((View) object);
            }
        });
        Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, 300));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }


    /**
     * Parse result: the text with placeholders, plus one entry per tag in left-to-right order.
     */
    public static class StringConfig {
        public ArrayList<StringInnerConfig> configs = new ArrayList<>();

        public String resultString;

        public static class StringInnerConfig {
            public String imgUrl;
            /**
             * Index of this image's "@" in resultString.
             */
            public int start;
        }
    }
}
