package els.ge.postalonapp.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import els.ge.postalonapp.R;

public class MovingBackgroundLayout extends FrameLayout {

    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;

    private Drawable background;
    private ImageView bg1;
    private ImageView bg2;
    private int orientation = ORIENTATION_VERTICAL;
    private ValueAnimator animator;

    public MovingBackgroundLayout(Context context) {
        super(context);
        setUp();
    }

    public MovingBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovingBackgroundLayout);

        try {
            //keep the background to draw it in the animated images
            background = getBackground();

            //remove the background of this view
            //make sure you use the color 0 or #00000000 and not null
            setBackgroundColor(0);

            orientation = a.getInt(R.styleable.MovingBackgroundLayout_movingOrientation, ORIENTATION_VERTICAL);

            setUp();

        } finally {
            a.recycle();
        }

    }

    public MovingBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        //create the 2 animating imageviews
        bg1 = new ImageView(getContext()) {{
            setImageDrawable(background);
            setScaleType(ScaleType.FIT_XY);
        }};

        bg2 = new ImageView(getContext()) {{
            setImageDrawable(background);
            setScaleType(ScaleType.FIT_XY);
        }};

        //set their parent to this viewgroup
        //setting -1 for both width and height means match parent
        addView(bg1, -1, -1);
        addView(bg2, -1, -1);

        //start the animation
        animateBackground();
    }

    private void animateBackground() {

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(20000L);

        //change all views' positions every frame
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();

                //move both images by the size of one image, the second one following the first
                if(orientation == ORIENTATION_VERTICAL) {
                    float height = bg1.getHeight();
                    float moveBy = -height * progress;
                    bg1.setTranslationY(moveBy);
                    bg2.setTranslationY(moveBy + height);
                } else {
                    float width = bg1.getWidth();
                    float moveBy = -width * progress;
                    bg1.setTranslationX(moveBy);
                    bg2.setTranslationX(moveBy + width - 1);
                }
            }
        });

        //start the animation
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //start again when attached anew after a detach
        if (!animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        //stop the endless animation so it does not keep this view and its activity
        animator.cancel();
        super.onDetachedFromWindow();
    }

}
