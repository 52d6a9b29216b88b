/*
 * Builds and starts Glide image loads from a mutable GlideRequest, and reports whether Gravatar
 * images should be shown. A caller fills a GlideRequest through its chainable setters or its
 * public fields, including a set of alias fields, then passes it to load or loadImage. load first
 * folds the aliases into the main fields. It then picks one of twelve branches from the load type,
 * the kind of target, the asBitmap flag and whether a URL is set. Each branch sets the
 * placeholder, a listener, the request's options (or empty defaults) and DATA disk caching before
 * calling into. isGravatarEnabled caches default SharedPreferences in a static field that all
 * later calls share.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.lanralin.snapmobileandroid.models.User;

public abstract class GlideUtility {
    /**
     * Filled from the first non-null context passed to isGravatarEnabled and reused after that, so
     * contexts passed later do not replace it.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Returns false for a null context without touching preferences. Otherwise it needs both the
     * stored "gravitar.enable" flag (false when the key is absent) and User.user.gravatarEnabled.
     * Because && short-circuits, User.user is read only when the preference is true.
     */
    public static boolean isGravatarEnabled(Context context) {
        if (context != null) {
            if (sharedPreferences == null) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            }

            return SharedPreferencesUtility.getBoolean(sharedPreferences, "gravitar.enable", false) && User.user.gravatarEnabled;
        } else {
            return false;
        }
    }

    /**
     * Mutable description of one load. Only context is fixed at construction; every other field
     * starts at its unset value (null, 0, false or -1) until a setter or direct assignment changes
     * it.
     */
    public static class GlideRequest {
        public final Context context;
        public String url;
        public Uri uri;
        public int resourceId;
        public int placeholderId;
        /**
         * -1 means unset, and applyAliases then replaces it with imageType, which also defaults to
         * -1. In load, only the value 0 selects the bitmapTarget path; every other value goes to
         * the imageView or drawableTarget checks.
         */
        public int loadType = -1;
        public RequestOptions options;

        /**
         * Read only when loadType is 0; it always gets an asBitmap() request and reports to
         * thumbnailListener.
         */
        public CustomTarget bitmapTarget;
        /**
         * Used only when imageView is null and the bitmapTarget path was not taken.
         */
        public CustomTarget drawableTarget;
        public ImageView imageView;

        /**
         * Attached on the imageView and drawableTarget paths, while the bitmapTarget path attaches
         * thumbnailListener instead.
         */
        public RequestListener requestListener;
        public RequestListener thumbnailListener;
        /**
         * In load this flag only decides whether circleCrop is added. The decode type comes from
         * the target path, so imageView and drawableTarget loads stay drawables even when it is
         * true.
         */
        public boolean asBitmap;

        /** Other names callers set for the fields above; load() copies them over unset fields. */
        public String imageUrl;
        /**
         * When both are non-zero and placeholderId is unset, placeHolderImageId wins over
         * placeHolder.
         */
        public int placeHolderImageId, placeHolder;
        public int imageType = -1;
        public RequestOptions requestOptions;
        /**
         * listener fills both requestListener and thumbnailListener when they are null.
         * imageListener is used only for requestListener, and only when listener is null.
         */
        public RequestListener listener, imageListener;

        /**
         * The context is handed to Glide.with in every branch of load, so it decides the lifecycle
         * the request is tied to.
         */
        public GlideRequest(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns this so calls chain. Only url, placeholder, listener and imageView
         * have setters; the remaining fields are assigned directly.
         */
        public GlideRequest url(String url) { this.url = url; return this; }

        public GlideRequest placeholder(int placeholderId) { this.placeholderId = placeholderId; return this; }

        public GlideRequest setListener(RequestListener listener) { this.requestListener = listener; return this; }

        public GlideRequest imageView(ImageView imageView) { this.imageView = imageView; return this; }

        /**
         * Copies an alias only into a field still at its unset value (null, 0 or -1), so values
         * set through the main fields always win. For example, with placeholderId 0,
         * placeHolderImageId 0 and placeHolder 7, placeholderId becomes 7. Calling it again
         * changes nothing once the fields are set.
         */
        void applyAliases() {
            if (url == null) url = imageUrl;
            if (placeholderId == 0) placeholderId = placeHolderImageId != 0 ? placeHolderImageId : placeHolder;
            if (loadType == -1) loadType = imageType;
            if (options == null) options = requestOptions;
            if (requestListener == null) requestListener = listener != null ? listener : imageListener;
            // The thumbnail fallback looks only at listener, not imageListener, so a request that
            // sets only imageListener gets no listener on the bitmapTarget path.
            if (thumbnailListener == null) thumbnailListener = listener;
        }
    }

    /** True for a context Glide can load into: not null, and not a finishing or destroyed activity. */
    public static boolean isContextValid(Context context) {
        // load does not call this check, so a caller that needs it runs it before handing the
        // request over.
        if (context instanceof Activity) return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
        return context != null;
    }

    /**
     * Passes the request to load unchanged.
     */
    public static void loadImage(GlideRequest glideRequest) {
        load(glideRequest);
    }

    public static void load(final GlideRequest glideRequest) {
        // Aliases must be folded in before loadType and the other fields are read; otherwise a
        // request built only from alias fields would see -1 and null here.
        glideRequest.applyAliases();
        int loadType = glideRequest.loadType;
        Context context = glideRequest.context;

        // Both conditions are needed. A request with loadType 0 but no bitmapTarget falls through
        // to the imageView and drawableTarget checks below.
        if (loadType == 0 && glideRequest.bitmapTarget != null) {
            if (glideRequest.asBitmap) {
                if (glideRequest.url != null) {
                    // The asBitmap flag adds circleCrop on this path; both the crop and the
                    // placeholder are set before the caller's options are applied.
                    RequestBuilder requestBuilder = Glide.with(context).asBitmap().load(glideRequest.url).placeholder(glideRequest.placeholderId).circleCrop();
                    requestBuilder = requestBuilder.listener(glideRequest.thumbnailListener);
                    // A null options field is replaced with empty RequestOptions, so apply always
                    // gets a non-null argument.
                    requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                    // The cast back to RequestBuilder is needed because, on the raw type,
                    // diskCacheStrategy returns the erased base options type. DATA is set after
                    // apply here, so it overrides any disk strategy in options.
                    requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestBuilder.into(glideRequest.bitmapTarget);


                } else {
                    // With no URL, a non-null uri wins; otherwise resourceId is boxed to an
                    // Integer and loaded, including 0 when it was never set.
                    RequestBuilder requestBuilder = Glide.with(context).asBitmap().load(glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId)
                            .placeholder(glideRequest.placeholderId).circleCrop();
                    requestBuilder = requestBuilder.listener(glideRequest.thumbnailListener);
                    requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                    requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestBuilder.into(glideRequest.bitmapTarget);
                }
            } else {
                // Same as the asBitmap branch above, but without circleCrop.
                if (glideRequest.url != null) {
                    RequestBuilder requestBuilder = Glide.with(context).asBitmap().
                            load(glideRequest.url).placeholder(glideRequest.placeholderId);
                    requestBuilder = requestBuilder.listener(glideRequest.thumbnailListener);
                    requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                    requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestBuilder.into(glideRequest.bitmapTarget);


                } else {
                    RequestBuilder requestBuilder =
                            Glide.with(context).asBitmap().load(glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId).
                                    placeholder(glideRequest.placeholderId);
                    requestBuilder = requestBuilder.listener(glideRequest.thumbnailListener);
                    requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                    requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestBuilder.into(glideRequest.bitmapTarget);
                }
            }
        } else {
            // imageView takes precedence, so a request with both imageView and drawableTarget set
            // loads only into the view.
            if (glideRequest.imageView != null) {
                if (glideRequest.asBitmap) {
                    if (glideRequest.url != null) {
                        // Glide.with(context).load gives a drawable request here even though
                        // asBitmap is true; the flag only adds circleCrop.
                        RequestBuilder requestBuilder = Glide.with(context).load(glideRequest.url).placeholder(glideRequest.placeholderId).circleCrop();
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        // DATA is set after apply, so it replaces any disk strategy that options
                        // carried.
                        requestBuilder = (RequestBuilder) requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder.into(glideRequest.imageView);

                    } else {
                        RequestManager requestManager = Glide.with(context);
                        // The model is the uri when set, otherwise the boxed resourceId, so the
                        // loader gets an Object in either case.
                        Object model = glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId;
                        RequestBuilder requestBuilder = requestManager.asDrawable().load(model)
                                .placeholder(glideRequest.placeholderId).circleCrop();
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder.into(glideRequest.imageView);
                    }
                } else {
                    if (glideRequest.url != null) {
                        // Same URL load as above without circleCrop.
                        RequestBuilder requestBuilder = Glide.with(context).load(glideRequest.url).placeholder(glideRequest.placeholderId);
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder.into(glideRequest.imageView);

                    } else {
                        RequestManager requestManager = Glide.with(context);
                        Object model = glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId;
                        RequestBuilder requestBuilder = requestManager.asDrawable().load(model)
                                .placeholder(glideRequest.placeholderId);
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder.into(glideRequest.imageView);
                    }
                }
            } else if (glideRequest.drawableTarget != null) {
                if (glideRequest.asBitmap) {
                    if (glideRequest.url != null) {
                        RequestBuilder requestBuilder = Glide.with(context).load(glideRequest.url).placeholder(glideRequest.placeholderId).circleCrop();
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        // Here the order is reversed: DATA is set first and options are applied
                        // after, so a disk strategy set explicitly in options takes precedence.
                        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                        requestBuilder.into(glideRequest.drawableTarget);
                    } else {
                        RequestManager requestManager = Glide.with(context);
                        Object model = glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId;
                        // Loads the uri or resourceId as a drawable with circleCrop, since
                        // asBitmap is true.
                        RequestBuilder requestBuilder = requestManager.asDrawable().load(model).placeholder(glideRequest.placeholderId).circleCrop();
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                        requestBuilder.into(glideRequest.drawableTarget);
                    }
                } else {
                    if (glideRequest.url != null) {
                        // Plain URL load into drawableTarget, with no crop.
                        RequestBuilder requestBuilder = Glide.with(context).load(glideRequest.url).placeholder(glideRequest.placeholderId);
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                        requestBuilder.into(glideRequest.drawableTarget);
                    } else {
                        RequestManager requestManager = Glide.with(context);
                        Object model = glideRequest.uri != null ? glideRequest.uri : glideRequest.resourceId;
                        // Same uri or resource fallback as above, without circleCrop.
                        RequestBuilder requestBuilder = requestManager.asDrawable().load(model).placeholder(glideRequest.placeholderId);
                        requestBuilder = requestBuilder.listener(glideRequest.requestListener);
                        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestBuilder = requestBuilder.apply(glideRequest.options != null ? glideRequest.options : new RequestOptions());
                        requestBuilder.into(glideRequest.drawableTarget);
                    }
                }
            }
        }
    }
}
