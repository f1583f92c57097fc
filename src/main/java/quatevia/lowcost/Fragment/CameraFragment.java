/*
 * Shows a live Camera2 preview with a capture button and barcode scanning. While scanning is on,
 * preview frames are decoded with ZBar at most once per second, and an unknown barcode is posted
 * to a product lookup endpoint on a worker thread. Answers are cached per barcode and drawn as a
 * product popup on the main thread. Capture stops scanning, snapshots the preview cropped to the
 * visible window size along with the focus frame's screen rectangle, and replaces this fragment
 * with OcrFragment. onResume opens the camera; onPause and onDestroyView release it.
 */
package quatevia.lowcost.Fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.json.JSONObject;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.R;
import quatevia.lowcost.Util.BitmapUtils;
import quatevia.lowcost.Util.ResourceUtil;
import quatevia.lowcost.Util.RestClient;
import quatevia.lowcost.Util.RoundCornerImageView;
import quatevia.lowcost.View.AutoFitTextureView;
import quatevia.lowcost.View.Camera2Preview;
import quatevia.lowcost.listener.CameraCaptureCallback;
import quatevia.lowcost.listener.OnOcrResultListener;

public class CameraFragment extends BaseFragment{
    private static final String TAG = CameraFragment.class.getSimpleName();

    public static String adid;
    public static String fcmToken;
    public static double lat;
    public static double lng;
    public static String placeName;
    public static OnOcrResultListener onOcrResultListener;

    View view;
    AutoFitTextureView texture;
    ImageView captureImageView;
    ImageView failEyeImageView;
    ImageView sampleImageView;
    ImageView focusImageView;
    ImageView backBtnImageView;
    ImageView questionBtnImageView;
    TextView modelTextView;
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    RelativeLayout bottomNData;

    TextView focusTextView;
    ImageView notFoundImageView;
    /**
     * Milliseconds after which showNotFoundPopup fades the not-found image out.
     */
    private final int notFoundImageDuration = 4000;
    /**
     * Main-thread handler; the lookup thread posts its results here, so both barcode maps are read
     * and written only on the main thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    CameraFragment context = this;

    //camera 2 preview
    private Camera2Preview mPreview;
    /**
     * Minimum gap in milliseconds between scanned frames, compared against lastScannedDate for
     * each preview frame.
     */
    private int barcodeIntervalMs = 1000;
    /**
     * Gates frame scanning: initCamera and showNotFoundPopup set it true, and releaseCamera and
     * switchOCRFragment set it false.
     */
    private boolean isBarcodeScannable = false;
    private Date lastScannedDate = new Date();

    //barcode
    private Image barcodeImage;
    /**
     * Cache of lookup answers keyed by barcode; only answers whose id is present and non-null are
     * stored.
     */
    HashMap<String, JSONObject> barcodeScannedData = new HashMap<>();
    /**
     * Any key here blocks a new request for that barcode; the key is removed when a request fails
     * or finds a product.
     */
    HashMap<String, Boolean> nullBarcodeData = new HashMap<>();
    private ImageScanner mImageScanner;
    private Handler mHandler;
    private String scannedBarcodeRes;

    RelativeLayout barcodeProdPopupContainer;
    RoundCornerImageView barcodeProdPopupImg;
    TextView barcodeProdPopupName;
    /**
     * Barcode currently shown in the popup; it stays empty until the first product is drawn, and
     * the detail button uses it to pick the cached answer.
     */
    String drawnBarcode = "";
    /**
     * Right and bottom edges of the visible window frame, set once in onCreateView; they size both
     * the camera preview and the OCR crop.
     */
    private int baseWidth = 0;
    private int baseHeight = 0;

    /**
     * Product lookup client; the endpoint can be overridden with the quatevia.product.url system
     * property.
     */
    RestClient restClient = new RestClient(System.getProperty("quatevia.product.url", "https://api.shopapp.example/v2/product_search/getProductWithBarcode"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera, container, false);
        texture = (AutoFitTextureView) view.findViewById(R.id.texture);

        focusImageView = (ImageView) view.findViewById(R.id.focusImageView);
        notFoundImageView = (ImageView) view.findViewById(R.id.notFoundImageView);
        captureImageView = (ImageView) view.findViewById(R.id.captureImageView);
        failEyeImageView = (ImageView) view.findViewById(R.id.failEyeImageView);
        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomLayout);
        bottomNData = (RelativeLayout) view.findViewById(R.id.bottomNData);

        focusTextView = (TextView) view.findViewById(R.id.focusTextView);
        modelTextView = (TextView) view.findViewById(R.id.modelTextView);
        ImageView barcodeDetailGoImageView = (ImageView) view.findViewById(R.id.barcodeDetailGo);

        barcodeProdPopupContainer = (RelativeLayout) view.findViewById(R.id.barcodeProdPopupContainer);
        barcodeProdPopupImg = (RoundCornerImageView) view.findViewById(R.id.barcodeProdPopupImg);
        barcodeProdPopupName = (TextView) view.findViewById(R.id.barcodeProdPopupName);

        /*백버튼 이벤트*/
        backBtnImageView = (ImageView) view.findViewById(R.id.backBtnImageView);
        // Reacts to the raw touch event rather than a click, and returns false so the view's own
        // handling still runs.
        backBtnImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG,"backBtnImageView touched");
                getActivity().onBackPressed();
                return false;
            }
        });

        questionBtnImageView = (ImageView) view.findViewById(R.id.questionBtnImageView);
        questionBtnImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                                // Tells the activity-level listener to show the tutorial, then
                                // closes the activity.
                                ocrActivity.onOcrResultListener.onTutorial();
                                getActivity().finish();
                return false;
            }
        });
        Log.d("texture Size 2", texture.getHeight() + " / " + texture.getWidth());

        // Any default language other than Korean switches the focus and not-found images to their
        // English drawables.
        if(!Locale.getDefault().getLanguage().equals("ko")) {
            focusImageView.setBackgroundResource(R.drawable.img_focus_en);
            notFoundImageView.setBackgroundResource(R.drawable.img_focus_fail_en);
        }

        //촬영 버튼
        captureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the snapshot so a second tap cannot start another
                // switch; only the listener call is wrapped in try, so an exception from
                // switchOCRFragment still propagates.
                captureImageView.setEnabled(false);
                switchOCRFragment();
                try {
                    ocrActivity.onOcrResultListener.onCapture();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        barcodeDetailGoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only a barcode with a cached product answer is forwarded; otherwise the tap
                    // does nothing.
                    if(barcodeScannedData.get(drawnBarcode) != null) {
                        ocrActivity.onOcrResultListener.onBarcodeScanned(barcodeScannedData.get(drawnBarcode));
                        getActivity().finish();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after every view is bound, because it changes their visibility and alpha.
        showNotFoundPopup();

        //휴대폰의 전체 화면 크기를 구한다.
        realScreenSizeSetting();

        // Marks every lookup request body as JSON.
        restClient.addHeader("content-type", "application/json");
        return view;
    }

    /**
     * bottom and right are absolute window coordinates, not sizes. With a 63 px status bar and a
     * 126 px nav bar on a 1080x1920 screen the frame is (0,63,1080,1794), so baseHeight is 1794,
     * not 1731.
     */
    private void realScreenSizeSetting() {
        View view = getActivity().getWindow().getDecorView();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        baseHeight = rect.bottom;
        baseWidth = rect.right;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Because mPreview is cleared, a second call does nothing; scanning is switched off only when
     * a preview was running.
     */
    private void releaseCamera(){
        if (mPreview != null){
            mPreview.closeCamera();
            mPreview.stopBackgroundThread();
            mPreview = null;
            isBarcodeScannable=false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If onPause has already released the camera, this call does nothing.
        releaseCamera();
        backBtnImageView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new Camera2Preview, matched by the release in onPause.
        initCamera();
    }

    private void initCamera(){
        texture.setVisibility(View.VISIBLE);
        // The capture callback passed here is mCaptureCallback, which only forwards progress to
        // its superclass.
        mPreview = new Camera2Preview(getActivity(), texture, mCaptureCallback);
        mPreview.startBackgroundThread();
        // Scanning is enabled before the camera opens; frames reach the scanner only once the
        // surface starts updating.
        isBarcodeScannable = true;

        Log.d("texture Size", texture.getHeight()+" / " + texture.getWidth());

        // If the surface already exists, the camera opens now; otherwise opening waits for
        // onSurfaceTextureAvailable.
        if(texture.isAvailable()) {
            // Opens at the window frame size rather than the texture's own width and height.
            mPreview.openCamera(baseWidth, baseHeight);
        } else {
            texture.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            // mPreview is null if the surface arrives after the camera was released.
            if(mPreview != null){
                mPreview.openCamera(baseWidth, baseHeight);
            }

            //바코드 스캔 필요
            if (mImageScanner == null){
                // The scanner and its result handler are built only the first time the surface
                // becomes available, then reused for every later frame.
                mImageScanner = new ImageScanner();
                // X / Y density
                mImageScanner.setConfig(0, 256, 3);
                mImageScanner.setConfig(0, 257, 3);
                // Runs on the main thread; each message carries a barcode string, and that
                // barcode's cached answer is drawn.
                mHandler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg){
                        try {
                            String barcode =  (String)msg.obj;
                            // Messages are sent only after the barcode has been cached, so this
                            // lookup finds its answer.
                            JSONObject product  = barcodeScannedData.get(barcode);
                            //바코드 스캔된 데이터 있는 경우 draw
                            drawBarcodeProduct(product, barcode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Each new preview frame: scanned at most once per interval while scanning is on.
            if (!isBarcodeScannable || new Date().getTime() - lastScannedDate.getTime() < barcodeIntervalMs) {
                return;
            }
            // The timestamp moves before decoding, so a frame with no barcode still starts a new
            // wait. For example, after a scan at t=1000 ms, a frame at t=1500 is skipped and one
            // at t=2000 is scanned.
            lastScannedDate = new Date();
            // Copies the current preview bitmap into an int array, one packed color per pixel,
            // which is the form ZBar is given here.
            Bitmap frame = texture.getBitmap();
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            barcodeImage = new Image(frame.getWidth(), frame.getHeight(), "RGB4");
            barcodeImage.setData(pixels);
            // A result of zero means no symbol was found in this frame.
            if (mImageScanner.scanImage(barcodeImage) == 0) {
                return;
            }
            // When several symbols are decoded, only the first one is used.
            scannedBarcodeRes = mImageScanner.getResults().iterator().next().getData();
            final String code = scannedBarcodeRes;
            // A cached barcode is redrawn through the handler without a new request;
            // drawBarcodeProduct skips it if it is already shown.
            if (barcodeScannedData.containsKey(code)) {
                mHandler.obtainMessage(0, code).sendToTarget();
            } else if (!nullBarcodeData.containsKey(code)) {
                // Asked once, off the main thread: false while the answer is awaited, true for no
                // product. A failed request is asked again at a later frame.
                nullBarcodeData.put(code, false);
                // The network call runs on a new thread, and the maps are updated only inside the
                // runnable posted back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject product = null;
                        try {
                            // Posts {"barcode": code} and parses the reply; any network or JSON
                            // failure leaves product null.
                            product = new JSONObject(restClient.post(new JSONObject().put("barcode", code).toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final JSONObject answer = product;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reply with a missing or null id marks the barcode as having no
                                // product, so it is not requested again.
                                if (answer != null && answer.isNull("id")) {
                                    nullBarcodeData.put(code, true);
                                    return;
                                }
                                // Removing the key here covers both a found product and a failed
                                // request.
                                nullBarcodeData.remove(code);
                                if (answer != null) {
                                    barcodeScannedData.put(code, answer);
                                    // The product is cached and the popup redraw requested only at
                                    // this point.
                                    mHandler.obtainMessage(0, code).sendToTarget();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    };

    private void fadeOutAndHideImage(final ImageView img)
    {
        // Returns early once the fragment has no activity, because loading the animation needs a
        // context.
        if(getActivity() == null){
            return;
        }
        final Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_down);

        // Fades the image fully out over 200 ms, and fill-after keeps it invisible afterwards.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);

        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            // After the fade, the focus hint returns, the no-data bar hides, and the capture
            // button that showNotFoundPopup made transparent becomes opaque and slides in.
            public void onAnimationEnd(Animation animation)
            {
                showFocusImage();
                bottomNData.setVisibility(View.GONE);
                captureImageView.setAlpha(1.0f);
                captureImageView.startAnimation(slideIn);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        img.startAnimation(fadeOut);
    }
    private void fadeInAndHideLayout(final ArrayList<RelativeLayout> layout)
    {
        // Dims each layout from full opacity to 0.7 over 200 ms and holds it there; all layouts
        // share this one Animation object.
        Animation fadeIn = new AlphaAnimation(1, 0.7f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(200);
        fadeIn.setFillAfter(true);
        for( RelativeLayout l: layout){
            l.startAnimation(fadeIn);
        }
    }

    private void showFocusImage(){
        focusImageView.setVisibility(View.VISIBLE);
        notFoundImageView.setVisibility(View.GONE);
        focusTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Given to Camera2Preview; it only calls through to the superclass.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(@Nonnull CameraCaptureSession session,
                                        @Nonnull CaptureRequest request,
                                        @Nonnull CaptureResult partialResult){
            super.onCaptureProgressed(session, request, partialResult);
        }

    };

    private CameraCaptureCallback cameraCaptureCallback = new CameraCaptureCallback() {

        @Override
        public void onImageAvailable(android.media.Image image) {
            try {

                switchOCRFragment();
                Log.d("image Size 1", image.getHeight()+" / " + image.getWidth());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally returns the image buffer even when switching fragments
                // throws.
                image.close();
            }
        }

        @Override
        public void onCaptureCompleted() {
        }
    };

    /**
     * Scanning stops before the snapshot. The bitmap is taken at the texture's full width and
     * baseHeight tall, turned upright if wider than tall, then cut to baseWidth x baseHeight
     * from the top-left. createBitmap throws if the source is smaller than that.
     */
    public void switchOCRFragment(){
        isBarcodeScannable = false;
        Bundle args = new Bundle();
        Bitmap snapshot = texture.getBitmap(texture.getBitmap().getWidth(),baseHeight);
        // Holds the focus frame's on-screen left, top, width and height. For example, a visible
        // rect of (90,400,990,1000) gives {90,400,900,600}.
        int[] focus = {getAbsCoord(focusImageView.getId()).left, getAbsCoord(focusImageView.getId()).top, getAbsCoord(focusImageView.getId()).right - getAbsCoord(focusImageView.getId()).left, getAbsCoord(focusImageView.getId()).bottom - getAbsCoord(focusImageView.getId()).top};

        //width, height 체크
        if(snapshot.getWidth() > snapshot.getHeight()) {
            //rotate image
            snapshot = BitmapUtils.rotateImage(snapshot, 90);
        }

        Log.d("bitmap", snapshot.getHeight()+" / " + snapshot.getWidth());
        Log.d("BASE", baseHeight+" / " + baseWidth);

        Bitmap bitmap = Bitmap.createBitmap(snapshot, 0, 0, baseWidth, baseHeight);
        args.putParcelable("mainImage", bitmap);
        args.putIntArray("focus", focus);
        args.putInt("BASE_WIDTH", baseWidth);
        args.putInt("BASE_HEIGHT", baseHeight);

        OcrFragment newFragment = new OcrFragment();
        newFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the container's fragment and records the step on the back stack, so pressing
        // back pops it and brings this fragment back.
        transaction.replace(R.id.fragment, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public Rect getAbsCoord(int id){
        //절대좌표 구하기
        View view = this.view.findViewById(id);

        // Throws for an id that has no view inside this fragment's layout.
        if(view == null) {
            throw new IllegalArgumentException("this is not a view");
        }

        Rect rect = new Rect();
        // Fills the rect with the visible part of the view in the coordinates of its root view.
        view.getGlobalVisibleRect(rect);

        return rect;
    }

    public void showNotFoundPopup(){
        // Casts the host to ocrActivity, so this fails inside any other activity; that activity's
        // isNotFound flag chooses between the two paths.
        ocrActivity activity = (ocrActivity) getActivity();
        if(activity.isNotFound) {
            captureImageView.setAlpha(0.0f);
            // Sequence with the 4000 ms duration: at 100 ms the not-found image and model text
            // show and the top bar hides; at 4000 ms the image fades out, the bars dim to 0.7 and
            // the top bar returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notFoundImageView.setVisibility(View.VISIBLE);
                    focusTextView.setVisibility(View.INVISIBLE);
                    focusImageView.setVisibility(View.INVISIBLE);
                    modelTextView.setVisibility(View.VISIBLE);
                    bottomLayout.setAlpha(1.0f);
                    topLayout.setAlpha(1.0f);
                    topLayout.setVisibility(View.GONE);
                }
            }, 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOutAndHideImage(notFoundImageView);
                    ArrayList<RelativeLayout> layouts = new ArrayList<>();
                    layouts.add(topLayout);
                    layouts.add(bottomLayout);
                    fadeInAndHideLayout(layouts);
                    topLayout.setVisibility(View.VISIBLE);
                    modelTextView.setVisibility(View.GONE);
                }
            }, notFoundImageDuration);

            // The flag is cleared immediately, so the sequence plays once each time the flag is
            // set, even though its timed steps run later.
            activity.isNotFound = false;

            //바코드 스캔 가능
            isBarcodeScannable = true;
        } else {
            // Normal entry: the focus hint shows and both bars are set to 0.7 alpha, matching the
            // state the fade leaves after a not-found sequence.
            notFoundImageView.setVisibility(View.GONE);
            focusImageView.setVisibility(View.VISIBLE);
            focusTextView.setVisibility(View.VISIBLE);
            topLayout.setAlpha(0.7f);
            bottomLayout.setAlpha(0.7f);
        }
    }

    public void onBackBtnClicked(View v){
        Log.d("CameraFragment", "onBackBtnClicked");
    }

    // 바코드 스캔시 스캔정보 뿌려주는 함수
    private void drawBarcodeProduct(JSONObject product, String barcode){
        // Skips answers whose id is missing or null.
        if(product.isNull("id")){
            return;
        }

        // Stops the same barcode from being redrawn, and its image downloaded again, on every
        // cached frame hit.
        if(barcode.equals(drawnBarcode)){
            Log.d("already Drawed Barcode",barcode);
            return;
        }

        try {
            //제품 정보 획득
            final String prodName = product.get("public_name").toString();
            String prodImgUrl = product.get("sale_pic_url").toString();
            final String category3 = product.get("category3").toString();

            //제품 이미지 획득
            if (prodImgUrl == null || "null".equals(prodImgUrl)) {
                // A JSON null renders as the string "null". In that case a bundled no_img_
                // drawable for category3 is used, and if it cannot be resolved, the exception is
                // swallowed and the previous image stays.
                try {
                    barcodeProdPopupImg.setImageResource(ResourceUtil.getResId("no_img_" + category3, R.drawable.class));
                } catch (Exception ex) {
                }
            } else {
                // Otherwise the image loads in the background and is set when the download ends,
                // possibly after the name is already showing.
                new DownloadImageTask(barcodeProdPopupImg)
                        .execute(prodImgUrl);
            }

            final String barcodeStr = barcode;
            // Visibility, name and drawnBarcode change together on the main thread. The detail
            // button matches this barcode only after the post runs.
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        barcodeProdPopupContainer.setVisibility(View.VISIBLE);
                        barcodeProdPopupName.setText(prodName);
                        drawnBarcode = barcodeStr;
                    } catch (Exception ex) {
                    }
                }
            };
            uiHandler.post(updateRunnable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one image URL off the main thread and sets the result on the given view when done.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView poster;

        public DownloadImageTask(ImageView poster) {
            this.poster = poster;
        }

        /**
         * Fetches only the first URL; any failure is logged and yields null.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view.
            poster.setImageBitmap(result);
        }
    }

    private void onQuestionBtnClicked(View view){
    }
}
