/*
 * Static helpers that spin a view endlessly about its own centre at constant speed, and later
 * cancel whatever animation that view holds.
 */
package com.es.es_edu.customanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class PBAnimation {
	
	//启动动画
	public static void startRotateAnimation(View animateView){
		//var.2 圆心x坐标类型 var.3 圆心x坐标
		//var.4 圆新y坐标类型 var.5 圆心y坐标
		RotateAnimation rotate=new RotateAnimation(0,360,
				Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		// One full turn takes 1500 ms, and INFINITE repeats keep it turning until
		// stopRotateAnmiation cancels it.
		rotate.setDuration(1500);//动画持续时间
		rotate.setRepeatCount(Animation.INFINITE);//重复动画次数
		rotate.setInterpolator(new LinearInterpolator());//匀速旋转
		// A null view is ignored, so the animation object is built and then dropped.
		if(animateView!=null)
			animateView.startAnimation(rotate);
	}
	
	//停止动画
	public static void stopRotateAnmiation(View animatedView){
		// Cancels any animation attached to the view, not just one from startRotateAnimation; a
		// null view or no animation does nothing.
		if(animatedView!=null&&animatedView.getAnimation()!=null){
			animatedView.getAnimation().cancel();
		}
	}

}
