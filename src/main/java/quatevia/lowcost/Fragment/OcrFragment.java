/*
 * Shows a captured photo, sends a focus-cropped copy of it to the Cloud Vision text detection
 * service in a background task, and lets the user pick recognized words by dragging a finger over
 * them. onCreateView reads the bitmap and focus rectangle from the arguments, starts a sweeping
 * scan bar and calls callCloudVision. convertResponseToString then fills searchResults with each
 * word and its box, and underlines the words on the displayed copy. The touch listener is attached
 * only after a non-null result; touches feed selectWordsAt, and a second after the finger lifts,
 * returnOCRText orders the chosen words and hands a JSON string plus the original bitmap to the
 * listener held by ocrActivity. The ratio field scales between request coordinates and view pixels
 * throughout.
 */
package quatevia.lowcost.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.ImageContext;
import com.google.api.services.vision.v1.model.Vertex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import quatevia.lowcost.Activity.ocrActivity;
import quatevia.lowcost.Component.ProportionalImageView;
import quatevia.lowcost.Domain.SearchResult;
import quatevia.lowcost.Domain.WordRect;
import quatevia.lowcost.R;
import quatevia.lowcost.Util.BitmapUtils;
import quatevia.lowcost.Util.ScreenUtils;
import quatevia.lowcost.listener.OnKeyBackPressedListener;

public class OcrFragment extends BaseFragment implements OnKeyBackPressedListener {
    private static final String TAG = "OcrFragment";

    ImageView scanAniImageView;
    ImageView backBtnImageView;
    ImageView questionBtnImageView;
    ProportionalImageView mainImageView;
    TextView modelTextView;
    TextView modelTextView2;

    /**
     * Original bitmap from the arguments, returned unmarked to the result listener; the view shows
     * a mutable copy that gets underlined.
     */
    Bitmap mainImage;
    /**
     * Kept so onBack can cancel the request while it is still running.
     */
    AsyncTask cloudVisionTask;
    ValueAnimator scanAnimator;

    /**
     * Wraps the displayed bitmap; created in convertResponseToString, so it is null until a
     * response has arrived.
     */
    Canvas canvas;
    Paint fingerPaint;
    Path path;
    /**
     * Set on the first ACTION_DOWN and cleared only when the delayed finish runnable runs, so
     * strokes made before then count as one selection.
     */
    boolean isDragging = false;

    private float minX;
    private float minY = 9999;
    private float maxX;
    private float maxY = 0;

    /**
     * One entry per recognized word from the last response, in response order; returnOCRText uses
     * this order to rank the selected words.
     */
    private List<SearchResult> searchResults = new ArrayList<>();
    /**
     * Non-empty exactly when at least one word has been selected, which is what the finish
     * runnable tests before returning a result.
     */
    private String touchedWords = "";
    /**
     * Words in the order they were touched; each appears at most once because selectWordsAt checks
     * isSelected first.
     */
    private List<SearchResult> selectedResults = new ArrayList<>();

    Handler dragHandler = new Handler();
    Runnable dragRunnable = null;

    /**
     * Divides image coordinates when cropping and multiplies response vertices when drawing and
     * hit testing; at 1, coordinates pass through unchanged.
     */
    private int ratio = 1;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; onBack cancels only while it is
     * set.
     */
    boolean isRunningTask = false;
    /**
     * Flipped on every reversal of the scan animation, so the bar's rotation alternates between
     * 180 and 0 degrees.
     */
    boolean isRotation = true;
    /**
     * Focus rectangle in full-image pixels as x, y, width, height, from the "focus" argument or
     * setFocusPos.
     */
    int nFocusX = 0;
    int nFocusY = 0;
    int nFocusW = 0;
    int nFocusH = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ocr, container, false);

        // thumbnail 이미지뷰
        mainImageView = (ProportionalImageView) view.findViewById(R.id.mainImageView);
        // No selection is possible until the request succeeds and onPostExecute attaches
        // mainImageTouchListener.
        mainImageView.setOnTouchListener(null);

        // scan animation image view
        scanAniImageView = (ImageView) view.findViewById(R.id.scanAniImageView);

        // backBtnImageView
        backBtnImageView = (ImageView) view.findViewById(R.id.backBtnImageView);
        // The back press runs on the first touch event the button receives, without waiting for
        // the finger to lift.
        backBtnImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d(TAG, "backBtnImageView touched");
                getActivity().onBackPressed();
                return false;
            }
        });

        // questionBtnImageView
        questionBtnImageView = (ImageView) view.findViewById(R.id.questionBtnImageView);
        questionBtnImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d(TAG, "questionBtnImageView touched");
                // Asks the result listener to show the tutorial and then closes the activity.
                ocrActivity.onOcrResultListener.onTutorial();
                getActivity().finish();
                return false;
            }
        });

        // stopScanAnimation later shows only the back button; the question button stays hidden in
        // this fragment.
        backBtnImageView.setVisibility(View.INVISIBLE);
        questionBtnImageView.setVisibility(View.INVISIBLE);

        // model text view
        modelTextView = (TextView) view.findViewById(R.id.modelTextView);
        modelTextView.setLetterSpacing(0);
        modelTextView.setText(R.string.find_product);

        // model text view2
        modelTextView2 = (TextView) view.findViewById(R.id.modelTextView2);

        // start scan animation
        startScanAnimation();

        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(new Rect());
        // Size of the top-left region of mainImage that is sent for recognition, in full-image
        // pixels.
        int baseHeight = getArguments().getInt("BASE_HEIGHT");
        int baseWidth = getArguments().getInt("BASE_WIDTH");

        if (getArguments() != null) {
            mainImage = (Bitmap) getArguments().getParcelable("mainImage");
            // Expected to hold four ints in the order x, y, width, height.
            final int[] focus = getArguments().getIntArray("focus");
            nFocusX = focus[0];
            nFocusY = focus[1];
            nFocusW = focus[2];
            nFocusH = focus[3];

            if (mainImage != null) {
                checkRatio(mainImage);
                // Drawing happens on this mutable copy, so the original passed to onResult keeps
                // no underlines.
                Bitmap mutableBitmap = mainImage.copy(Bitmap.Config.ARGB_8888, true);
                mainImageView.setImageBitmap(mutableBitmap);
                Log.d("minaImageSize", mainImage.getHeight() + " / " + mainImage.getWidth());
                Log.d("BASE2", baseHeight + " / " + baseWidth);
                // Bitmap.createBitmap throws IllegalArgumentException if the region reaches past
                // the image, so the base size divided by ratio must fit inside mainImage.
                Bitmap baseBitmap = Bitmap.createBitmap(mainImage, 0, 0, baseWidth / ratio, baseHeight / ratio);
                // The request holds only the focus area, placed at its own position, so returned
                // vertices line up with the displayed copy without any offset.
                callCloudVision(cropToFocus(baseBitmap));
                // Clearing the arguments drops their reference to the bitmap once it has been
                // used.
                getArguments().clear();
            }
        }

        return view;
    }

    private void checkRatio(Bitmap mainImage) {
        if (BitmapUtils.is43AspectRatio(mainImage.getWidth(), mainImage.getHeight())) {
            int height = ScreenUtils.convertDIPToPixels(getActivity(), 120);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }


    }

    private void startScanAnimation() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        // A (0, 0) measure spec is UNSPECIFIED, which yields a measured width before layout has
        // happened.
        scanAniImageView.measure(0, 0);

        // The bar starts fully off the left edge and travels to the right edge; for example, a 100
        // px bar on a 1080 px screen goes from -100 to 1080.
        ValueAnimator animator = ValueAnimator.ofFloat((0 - scanAniImageView.getMeasuredWidth()), deviceWidth);
        scanAnimator = animator;
        animator.setDuration(1400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((Float) (valueAnimator.getAnimatedValue())).floatValue();
                scanAniImageView.setX(value);
            }
        });
        // REVERSE with INFINITE repeats sweeps back and forth, 1400 ms each way, until
        // stopScanAnimation or onDestroyView cancels it.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // First reversal: isRotation is true, so the bar turns 180 degrees for the
                // leftward pass, and the next reversal turns it back.
                if (isRotation) {
                    scanAniImageView.setRotation(180);
                } else {
                    scanAniImageView.setRotation(0);
                }
                isRotation = !isRotation;
            }
        });
        animator.start();
    }

    /**
     * This stops and hides the scan bar and shows the back button once the request has ended.
     */
    private void stopScanAnimation() {
        scanAnimator.cancel();
        scanAniImageView.clearAnimation();
        scanAniImageView.setVisibility(View.GONE);
        backBtnImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Produces an image the same size as the input that is transparent everywhere except the focus
     * area, which is copied to its original position. Example with ratio 1: an 800x600 input and
     * focus (100, 50, 200, 100) give an 800x600 result with pixels only in x 100 to 300 and y 50
     * to 150.
     */
    private Bitmap cropToFocus(Bitmap bitmap) {
        Log.d("FOCUS", nFocusX + " " + nFocusY + " " + nFocusW + " " + nFocusH + " ");
        Bitmap focusBitmap = Bitmap.createBitmap(bitmap, nFocusX / ratio, nFocusY / ratio, nFocusW / ratio, nFocusH / ratio);
        Bitmap bitmapWithBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapWithBackground);
        canvasTemp.drawBitmap(focusBitmap, nFocusX / ratio, nFocusY / ratio, null);
        canvasTemp.save();
        return bitmapWithBackground;
    }

    /**
     * The bitmap passed in is recycled by onPostExecute or onCancelled, so the caller must not use
     * it after this call.
     */
    private void callCloudVision(final Bitmap bitmap) {
        // Do the real work in an async task, because we need to use the network anyway
        cloudVisionTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isRunningTask = true;
            }

            @Override
            protected void onCancelled() {
                isRunningTask = false;
                // Back has already left this screen, so its views and activity are gone.
                if (getActivity() == null) {
                    return;
                }
                stopScanAnimation();
                ocrActivity activity = (ocrActivity) getActivity();
                // Marks the activity as having found nothing, the same flag the failure branch of
                // onPostExecute sets.
                activity.isNotFound = true;
                bitmap.recycle();
            }

            @Override
            protected String doInBackground(Object... arg0) {
                try {
                    long startTime = System.currentTimeMillis();
                    HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
                    JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
                    Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
                    // The root URL can be overridden through the quatevia.vision.url system
                    // property; otherwise the library default is used.
                    builder.setRootUrl(System.getProperty("quatevia.vision.url", Vision.DEFAULT_ROOT_URL));
                    builder.setVisionRequestInitializer(new VisionRequestInitializer("YOUR_VISION_API_KEY"));
                    Vision vision = builder.build();
                    final BatchAnnotateImagesRequest requests = new BatchAnnotateImagesRequest();
                    requests.setRequests(new ArrayList<AnnotateImageRequest>() {
                        {
                            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
                            // Add the image
                            Image base64EncodedImage = new Image();
                            // Convert the bitmap to a JPEG
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // JPEG at quality 50 keeps the base64 upload small; the bitmap is read
                            // here on the background thread.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            byte[] imageBytes = byteArrayOutputStream.toByteArray();
                            base64EncodedImage.encodeContent(imageBytes);
                            annotateImageRequest.setImage(base64EncodedImage);

                            // add the features we want
                            annotateImageRequest.setFeatures(new ArrayList<Feature>() {
                                {
                                    Feature textDetection = new Feature();
                                    textDetection.setType("TEXT_DETECTION");
                                    add(textDetection);
                                }
                            });

                            ImageContext imageContext = new ImageContext();
                            // Korean language hint for the text detector.
                            imageContext.setLanguageHints(Arrays.asList("ko"));
                            annotateImageRequest.setImageContext(imageContext);
                            // Add the list of one thing to the request
                            add(annotateImageRequest);
                        }
                    });

                    Vision.Images.Annotate annotateRequest = vision.images().annotate(requests);
                    // The request body is sent without gzip compression.
                    annotateRequest.setDisableGZipContent(true);

                    BatchAnnotateImagesResponse response = annotateRequest.execute();
                    // convertResponseToString runs here on the background thread: it draws onto
                    // the canvas and posts only the invalidate to the UI thread.
                    return convertResponseToString(response);

                } catch (GoogleJsonResponseException e) {
                    Log.d("TAG", "failed to make API request because " + e.getContent());
                } catch (IOException e) {
                    Log.d("TAG", "failed to make API request because of other IOException " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // A non-null result, even an empty one, enables word selection and swaps the
                // instruction text views.
                if (result != null) {
                    stopScanAnimation();
                    modelTextView.setVisibility(View.GONE);
                    modelTextView2.setVisibility(View.VISIBLE);
                    mainImageView.setOnTouchListener(mainImageTouchListener);
                } else {
                    ocrActivity activity = (ocrActivity) getActivity();
                    activity.isNotFound = true;
                    // No text or a failed request marks the activity as not found and leaves the
                    // screen.
                    getActivity().onBackPressed();
                }
                isRunningTask = false;
                bitmap.recycle();
            }
        }.execute();

    }

    /**
     * Rebuilds searchResults and underlines every word, and returns a readable listing such as
     * "Sale(Bounding Polygon: [10,10], [60,10], [60,30], [10,30])" per line. It returns null only
     * when the response has no text annotations; a response holding just the full-text entry
     * returns an empty string, which counts as success with no selectable words.
     */
    private String convertResponseToString(BatchAnnotateImagesResponse response) {
        // Expects the view to hold the BitmapDrawable set in onCreateView, that is, the mutable
        // copy.
        BitmapDrawable drawable = (BitmapDrawable) mainImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        canvas = new Canvas(bitmap);
        path = new Path();

        fingerPaint = new Paint();
        fingerPaint.setColor(Color.argb(0, 255, 255, 255));
        fingerPaint.setStrokeWidth(80);
        fingerPaint.setStrokeCap(Paint.Cap.ROUND);
        fingerPaint.setStrokeJoin(Paint.Join.ROUND);
        fingerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        fingerPaint.setStyle(Paint.Style.STROKE);

        Paint pen = new Paint();
        pen.setColor(Color.parseColor("#ffed83"));
        pen.setStrokeWidth(10);

        String message = "";
        searchResults.clear();
        // Only one image is sent, so only the first response is read.
        AnnotateImageResponse imageResponse = response.getResponses().get(0);
        List<EntityAnnotation> entityAnnotations = imageResponse.getTextAnnotations();
        if (entityAnnotations != null) {
            // In text detection, the first annotation covers the whole detected text block;
            // removing it leaves one entry per word.
            entityAnnotations.remove(0);
            for (EntityAnnotation entity : entityAnnotations) {
                message += entity.getDescription();
                message += "(Bounding Polygon: ";
                List<Vertex> vertexList = entity.getBoundingPoly().getVertices();
                int index = 1;
                for (Vertex v : vertexList) {
                    if (index > 1) {
                        message += ", ";
                    }
                    message += "[" + v.getX() + "," + v.getY() + "]";
                    index++;
                }
                message += ")";
                message += "\n";

                vertexList = entity.getBoundingPoly().getVertices();
                // Vertices come as top-left, top-right, bottom-right, bottom-left, so the 2 to 3
                // line underlines the word's bottom edge.
                if (vertexList.size() == 4) {
                    try {
                        // draw line
                        canvas.drawLine(vertexList.get(2).getX() * ratio, vertexList.get(2).getY() * ratio, vertexList.get(3).getX() * ratio, vertexList.get(3).getY() * ratio, pen);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Words are kept even without four vertices; such words then never pass the hit
                // test in selectWordsAt.
                searchResults.add(new SearchResult(entity.getDescription(), vertexList));
            }

            // The canvas drawing was done off the UI thread, so only the redraw is posted back to
            // it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mainImageView.invalidate();
                }
            });


        } else {
            message = null;
        }
        return message;
    }

    /**
     * Grows the box formed by minX, minY, maxX and maxY so it takes in the given point; it is fed
     * each ACTION_MOVE position.
     */
    public void calculateMinMax(float x, float y) {

        if (x < minX) {
            minX = x;
        }

        if (x > maxX) {
            maxX = x;
        }

        if (y < minY) {
            minY = y;
        }

        if (y > maxY) {
            maxY = y;
        }
    }

    /**
     * A word is hit when the touch point, padded by 15 px, lies inside its quad. Example: for the
     * quad (10,10),(60,10),(60,30),(10,30), a touch at (70,20) gives leftBound 55, which is ≤ 60,
     * so it hits. A touch at (80,20) gives 65, which is > 60, so it misses.
     */
    public void selectWordsAt(int x, int y) {
        int rectPadding = 15;
        int rightBound = x + rectPadding;
        int bottomBound = y + rectPadding;
        int leftBound = x - rectPadding;
        int topBound = y - rectPadding;

        for (SearchResult result : searchResults) {
            List<Vertex> vertexList = result.getVertexList();
            String text = result.getText();
            try {
                // Each corner is tested only on the sides it faces: the top-left must lie at or
                // above and left of the padded point's far edges, the bottom-right at or below and
                // right of its near edges, and so on.
                if (vertexList.size() == 4
                        && vertexList.get(0).getX() * ratio <= rightBound && vertexList.get(0).getY() * ratio <= bottomBound
                        && vertexList.get(1).getX() * ratio >= leftBound && vertexList.get(1).getY() * ratio <= bottomBound
                        && vertexList.get(2).getX() * ratio >= leftBound && vertexList.get(2).getY() * ratio >= topBound
                        && vertexList.get(3).getX() * ratio <= rightBound && vertexList.get(3).getY() * ratio >= topBound) {

                    // The isSelected flag stops repeated move events over the same word from
                    // adding it again.
                    if (!result.isSelected()) {
                        Log.d("TEST123123", "SELECTED");
                        result.setSelected(true);
                        touchedWords += text;

                        selectedResults.add(result);
                        touchedWords += " " + text;
                    }
                }
            } catch (NullPointerException e) {
                // A word with a missing coordinate throws during the comparison and is simply
                // skipped.
                e.getStackTrace();
            }
        }
    }

    /**
     * Scores a word against every word in the list, itself included: each word it follows on the
     * same line, or lies below, subtracts one; any other word adds one. Example: on one line with
     * A at x 10 and B at x 50, A scores 0 and B scores -2.
     */
    private int getRank(List<WordRect> rects, WordRect rect) {
        int rank = 0;
        for (int i = 0; i < rects.size(); i++) {
            WordRect r = rects.get(i);
            int y = rect.getY() + rect.getH() / 2;
            if (y > r.getY() && y < r.getY() + r.getH()) {
                if (rect.getX() >= r.getX()) {
                    rank--;
                } else {
                    rank++;
                }
            } else if (rect.getY() > r.getY() + r.getH()) {
                rank--;
            } else {
                rank++;
            }
        }
        return rank;
    }

    public void returnOCRText() {
        try {
            List<WordRect> wordRects = new ArrayList<>();
            for (SearchResult selected : selectedResults) {
                // Each selected word keeps its text, its top-left corner and a height of bottom
                // minus top; the quad (10,10),(60,10),(60,30),(10,30) gives height 20.
                wordRects.add(new WordRect(selected.getText(), selected.getVertexList().get(0).getX(), selected.getVertexList().get(0).getY(), selected.getVertexList().get(2).getY() - selected.getVertexList().get(0).getY()));
            }
            for (WordRect r : wordRects) {
                r.setRank(getRank(wordRects, r));
            }
            // search_results reOrder
            for (WordRect rect : wordRects) {
                int index = 0;
                for (SearchResult result : searchResults) {
                    if (result.getText().equalsIgnoreCase(rect.getText())) {
                        rect.setRank(index);
                        break;
                    }
                    index++;
                }
            }
            // Sorting uses WordRect's own ordering of the ranks set above.
            Collections.sort(wordRects);
            String selectedText = "";
            for (WordRect wordRect : wordRects) {
                // Each word is prefixed with a space, so selectedText begins with a space.
                selectedText += " " + wordRect.getText();
            }

            Log.d(TAG, "OCR Result: " + selectedText);

            String allWords = "";
            for (SearchResult result : searchResults) {
                // Words are joined with no separator.
                allWords += result.getText();
            }

            // Resulting shape: {"ocr":{"original":allWords,"selected":selectedText}}.
            JSONObject resultJson = new JSONObject();
            JSONObject ocrJson = new JSONObject();
            ocrJson.put("original", allWords);
            ocrJson.put("selected", selectedText);
            resultJson.put("ocr", ocrJson);
            Log.d("BOK321", resultJson.toString());

            ocrActivity.onOcrResultListener.onResult(resultJson.toString(), mainImage);
            getActivity().finish();
        } catch (Exception e) {
            try {
                ocrActivity.onOcrResultListener.onError(e.toString());
                getActivity().finish();
            } catch (Exception t) {
                t.printStackTrace();

                try {
                    ocrActivity.onOcrResultListener.onError(t.toString());
                    getActivity().finish();
                } catch (Exception f) {
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registers this fragment so the activity forwards back presses to onBack.
        super.onAttach(context);
        ((ocrActivity) getActivity()).setOnKeyBackPressedListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ocrActivity) getActivity()).setOnKeyBackPressedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the infinite animator from moving a view that no longer belongs to this
        // fragment.
        scanAnimator.cancel();
        backBtnImageView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainImageView.clear();
        mainImageView = null;

    }

    @Override
    public void onBack() {
        // cancel(true) interrupts the request, and onCancelled then runs instead of onPostExecute,
        // after the activity has gone back to the camera.
        if (isRunningTask) {
            cloudVisionTask.cancel(true);
            isRunningTask = false;
        }

        ((ocrActivity) getActivity()).setOnKeyBackPressedListener(null);
    }

    private View.OnTouchListener cameraAgainTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            getActivity().onBackPressed();
            return false;
        }
    };

    private View.OnTouchListener mainImageTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // These values are final so that the finish runnable created on ACTION_UP can read
            // them.
            final float x = event.getX();
            final float y = event.getY();

            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Touching again before the one-second delay runs removes the pending finish,
                    // so the new stroke adds to the same selection.
                    if (dragRunnable != null) {
                        dragHandler.removeCallbacks(dragRunnable);
                    }
                    // drag event
                    if (!isDragging) {
                        // A new drawing layer and touch_start happen only for the first stroke
                        // after a finish, because isDragging stays true until the runnable runs.
                        isDragging = true;
                        selectWordsAt((int) x, (int) y);

                        mainImageView.startNewLayer(mainImageView.getWidth(), mainImageView.getHeight());
                        mainImageView.touch_start(x, y);
                        mainImageView.invalidate();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    selectWordsAt((int) x, (int) y);
                    calculateMinMax(event.getX(), event.getY());
                    mainImageView.touch_move(x, y);
                    mainImageView.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    // finish the selection once the finger has stayed up for a second
                    if (dragRunnable == null) {
                        dragRunnable = new Runnable() {
                            @Override
                            public void run() {
                                isDragging = false;
                                selectWordsAt((int) x, (int) y);
                                if (!touchedWords.isEmpty()) {
                                    Log.d("test123123", touchedWords);
                                    // The result is returned only when at least one word has been
                                    // touched; otherwise the stroke just ends and the screen stays
                                    // open.
                                    returnOCRText();
                                }
                                mainImageView.touch_up();
                                mainImageView.invalidate();
                            }
                        };
                    } else {
                        dragHandler.removeCallbacks(dragRunnable);
                    }

                    // The selection ends, and a result is returned, one second after the last
                    // finger lift.
                    dragHandler.postDelayed(dragRunnable, 1000);
            }
            // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this listener.
            return true;
        }
    };

    /**
     * onCreateView overwrites these fields from the focus argument before cropToFocus uses them.
     */
    public void setFocusPos(int nFocusX, int nFocusY, int nFocusW, int nFocusH) {
        this.nFocusX = nFocusX;
        this.nFocusY = nFocusY;
        this.nFocusW = nFocusW;
        this.nFocusH = nFocusH;
    }

}
