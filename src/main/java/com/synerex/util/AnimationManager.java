/*
 * Builds slide and fade animations and installs them on a ViewFlipper as its incoming and outgoing
 * transitions. The slides are TranslateAnimation objects measured in fractions of the parent's
 * size, with an accelerating interpolator. The public pairing methods combine an incoming and an
 * outgoing slide so both views move the same way. The fade pairings load XML animation resources
 * instead. Each call constructs new Animation objects, so separate flippers never share an
 * instance.
 */
package com.synerex.util;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.melnotor.android.R;

public class AnimationManager {
	
    /**
     * Slides up from one full parent height below (Y delta 1.0) to its resting position (0.0) over
     * dt milliseconds, and X stays put. For example, dt=500 moves the view a whole parent height
     * in half a second, speeding up toward the end.
     */
    public static Animation inFromBottomAnimation(int dt) {
        Animation inFromBottom = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromBottom.setDuration(dt);
        inFromBottom.setInterpolator(new AccelerateInterpolator());
        return inFromBottom;
    }
	
	
    /**
     * Fixed 300 ms slide from one parent width to the left (-1.0) to the resting position. The
     * other private slide builders use the same duration and interpolator.
     */
    private static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(300);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoRight.setDuration(300);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    private static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }   
    
    
    /**
     * The incoming view enters from the left while the outgoing one leaves to the right, so the
     * content appears to move rightwards.
     */
    public static void left2rightAnim(ViewFlipper vf){
		vf.setInAnimation(inFromLeftAnimation());
		vf.setOutAnimation(outToRightAnimation());
    }
    /**
     * Only the incoming animation carries the listener, so its callbacks follow the new view's
     * slide.
     */
    public static void left2rightAnim(ViewFlipper vf,Animation.AnimationListener animationListener){
    	Animation inAnimation=inFromLeftAnimation();
    	inAnimation.setAnimationListener(animationListener);
		vf.setInAnimation(inAnimation);
		vf.setOutAnimation(outToRightAnimation());
    }
    
    public static void right2leftAnim(ViewFlipper vf){
		vf.setInAnimation(inFromRightAnimation());
		vf.setOutAnimation(outToLeftAnimation());
    }
    public static void right2leftAnim(ViewFlipper vf,Animation.AnimationListener animationListener){
    	Animation inAnimation=inFromRightAnimation();
    	inAnimation.setAnimationListener(animationListener);
		vf.setInAnimation(inAnimation);
		vf.setOutAnimation(outToLeftAnimation());
    }    
    
    public static Animation translateAnimation(Context context){
    	return AnimationUtils.loadAnimation(context, R.anim.translate);
    }
    
    public static void FadeInOutAnim(ViewFlipper vf,Context mContext){
		vf.setInAnimation(mContext, R.anim.fade_in);
		vf.setOutAnimation(mContext, R.anim.fade_out);
    }
    
    /**
     * Uses the fade_out resource for the incoming view and fade_in for the outgoing one, the
     * reverse of FadeInOutAnim.
     */
    public static void FadeOutInAnim(ViewFlipper vf,Context mContext){
		vf.setInAnimation(mContext, R.anim.fade_out);
		vf.setOutAnimation(mContext, R.anim.fade_in);
    }      
       
	
}
