package com.ixvoza.mCare.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareFrameLayout;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Custom FrameLayout!
 * <p>
 * A NudgeLayout is a view that has the property that is capable of holding a single big "content"
 * view (a page for example) and some "nudges" (auxiliary views: a blue message bar, an error,
 * something like that) that appear in from the top of the view, pushing the content down.
 */
public class NudgeLayout extends FrameLayout {

	private MCareFrameLayout contentLayout;

	private ValueAnimator showAnimator;
	private ValueAnimator hideAnimator;

	private List<Nudge> appearingNudges;
	private List<Nudge> dismissingNudges;
	private List<Nudge> nudges;

	private NudgeController nudgeController;

	/**
	 * Internal class for tracking a nudge state
	 */
	private static class Nudge {
		/** The nudge itself */
		View view;
		/** The nudge layout params for displaying the view */
		LayoutParams layoutParams;
		/** Do not animate this view on its way in (entry) */
		boolean noEntryAnimation;
		/** Do not animate this view on its way out (exit) */
		boolean noExitAnimation;
	}

	//region Initialization

	public NudgeLayout(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public NudgeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	/**
	 * Sets up the inner content container and the show / hide animators
	 *
	 * @param context     injected attribute
	 * @param attrs       injected attribute
	 * @param defStyle    injected attribute
	 * @param defStyleRes injected attribute
	 */
	private void init(
			Context context,
			AttributeSet attrs,
			int defStyle,
			int defStyleRes) {

		appearingNudges = new LinkedList<>();
		dismissingNudges = new LinkedList<>();
		nudges = new LinkedList<>();

		//Create the inner container and add it to the nudge view
		MCareFrameLayout innerContainer = new MCareFrameLayout(context);
		// contentLayout is assigned inside the argument list, before addView runs, so the override
		// below sees child == contentLayout and passes it to super instead of recursing into a
		// null container.
		this.addView(contentLayout = innerContainer, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		nudgeController = new NudgeController();

		//Create animator that will update the state of the views. In an exponential manner: less animation closer to the end
		showAnimator = ValueAnimator.ofFloat(0, 1);
		showAnimator.setDuration(getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));
		showAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, R.interpolator.decelerate_factor_2));
		showAnimator.addUpdateListener(nudgeController);
		showAnimator.addListener(nudgeController);

		hideAnimator = ValueAnimator.ofFloat(1, 0);
		hideAnimator.setDuration(getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));
		hideAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, R.interpolator.decelerate_factor_2));
		hideAnimator.addUpdateListener(nudgeController);
		hideAnimator.addListener(nudgeController);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every child other than the inner container, including children declared in XML, goes
		// into contentLayout. Nudges bypass this through NudgeLayout.super.addView.
		if (child != contentLayout) {
			contentLayout.addView(child, index, params);
		} else {
			// The inner container must be the first and only direct child added this way. Adding
			// it to a non-empty layout throws.
			if (getChildCount() > 0) {
				throw new IllegalArgumentException("Trying to add inner container in a non-empty NudgeLayout");
			}
			super.addView(child, index, params);
		}
	}

	//endregion

	//region Nudge management

	/**
	 * NudgeController takes care of animating the view change
	 */
	private class NudgeController implements ValueAnimator.AnimatorUpdateListener, View.OnLayoutChangeListener, Animator.AnimatorListener {

		private boolean isAnimating = false;
		private boolean isShowing = false;
		private Nudge currentNudge = null;

		/**
		 * Animation is skipped while the hosting ActivityBase is in the background. For other
		 * contexts, it is skipped when this view lacks window focus.
		 */
		private boolean canAnimate() {
			Context c = getContext();
			if (c instanceof ActivityBase) {
				ActivityBase act = (ActivityBase) c;
				return !act.isInBackground();
			}
			return NudgeLayout.this.hasWindowFocus();
		}

		/**
		 * Snaps the current nudge to its final state, then runs the queue again for changes that
		 * arrived during the animation. The content stays non-interactive while any nudge is
		 * current.
		 */
		private void onAnimationSettled() {
			if (!isShowing) {
				applyProgress(0);
			} else {
				//Make sure we've been laid out -- measured
				if (currentNudge.view.getMeasuredHeight() <= 0) {
					// A nudge that was never measured would give a zero offset. It is measured
					// here so the content is pushed down by its real height.
					measureChild(currentNudge.view, View.MeasureSpec.makeMeasureSpec(((ViewGroup)currentNudge.view.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(((ViewGroup)currentNudge.view.getParent()).getMeasuredHeight(), View.MeasureSpec.EXACTLY));
				}
				applyProgress(1);
			}
			updateQueue();
			contentLayout.setInteractionEnabled(currentNudge == null);
		}

		private void applyProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
			// Until the nudge has a measured height, nothing moves and it stays INVISIBLE.
			if (currentNudge.view.getMeasuredHeight() <= 0) return;

			// For a nudge 120 px tall at progress 0.25, the nudge sits at -90 and the content is
			// shifted down by 30.
			currentNudge.view.setTranslationY(-1f*currentNudge.view.getMeasuredHeight()*(1-progress));
			currentNudge.view.setVisibility(VISIBLE);

			contentLayout.setTranslationY(currentNudge.view.getMeasuredHeight()*progress);
		}

		/**
		 * Two-phase state machine. While a nudge is showing and changes are pending, the current
		 * nudge is hidden first. The settle pass then takes the else branch, which swaps in the
		 * next nudge.
		 */
		void updateQueue() {
			//Check we don't get superposed animations
			synchronized (NudgeLayout.this) {
				// While an animator runs, changes only queue up. onAnimationEnd settles and calls
				// this again.
				if (isAnimating) {
					return;
				}

				if (isShowing) {
					//Already fully showing. Add new nudges / remove nudges if needed

					if (dismissingNudges.isEmpty() && appearingNudges.isEmpty()) {
						//Showing, but no one is there... Do nothing
						return;
					}

					boolean doAnimation = currentNudge.noExitAnimation == false;
					// When a nudge is waiting to appear, the transition animates only if both the
					// current nudge's exit and the next nudge's entry allow it.
					doAnimation = appearingNudges.size() > 0 ? (doAnimation && appearingNudges.get(0).noEntryAnimation == false) : doAnimation;

					// Cleared before hiding so that settling applies progress 0 and the next pass
					// reaches the swap branch.
					isShowing = false;

					if (!canAnimate() || !doAnimation) {
						//Shortcut to avoid animation - we'll go automatically to the "updating animation"
						if (ViewCompat.isLaidOut(NudgeLayout.this)) {
							onAnimationSettled();
						} else {
							getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									getViewTreeObserver().removeGlobalOnLayoutListener(this);
									onAnimationSettled();
								}
							});
						}
					} else {
						//Start animation to dismiss current view
						hideAnimator.start();
					}
				} else {
					//Take the current nudge out of the layout
					if (currentNudge != null) {
						// The current nudge leaves the view tree on every hide pass, even while it
						// stays in nudges. It is added back below if it is still first.
						NudgeLayout.super.removeView(currentNudge.view);
					}
					currentNudge = null;

					//First, remove those we should take out of the
					//queue
					while (!dismissingNudges.isEmpty()) {
						Nudge removing = dismissingNudges.remove(0);
						// A nudge dismissed before it ever appeared is dropped from both lists.
						appearingNudges.remove(removing); //Just in case it wasn't appeared yet
						nudges.remove(removing);
					}

					//Select a nudge to show
					if (appearingNudges.size() > 0) {
						// Each pending nudge is inserted at the front, so the last one added is
						// shown. Appearing [A, B] gives nudges [B, A, ...] with B current.
						do {
							currentNudge = appearingNudges.remove(0);
							nudges.add(0, currentNudge);
						} while (!appearingNudges.isEmpty());
					} else if (nudges.size() > 0) {
						// With nothing new, the most recent remaining nudge is shown again.
						currentNudge = nudges.get(0);
					}

					//No more nudges to show - don't animate
					if (currentNudge == null) {
						// Nothing to show, so isShowing stays false and the content keeps no
						// offset.
						return;
					}

					//Animate into view!
					NudgeLayout.super.addView(currentNudge.view, -1, currentNudge.layoutParams);
					// Kept INVISIBLE until applyProgress runs with a measured height, so it does
					// not flash at its final position first.
					currentNudge.view.setVisibility(View.INVISIBLE);
					currentNudge.view.addOnLayoutChangeListener(this);

					boolean doAnimation = currentNudge.noEntryAnimation == false;

					isShowing = true;

					if (!canAnimate() || !doAnimation) {
						//Skip the animation if not needed - we'll immediately end up on the
						//"adjustment animation" already

						if (ViewCompat.isLaidOut(NudgeLayout.this)) {
							onAnimationSettled();
						} else {
							getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									getViewTreeObserver().removeGlobalOnLayoutListener(this);
									onAnimationSettled();
								}
							});
						}
					} else {
						showAnimator.start();
					}
				}
			}
		}

		@Override
		public void onAnimationUpdate(final ValueAnimator animation) {
			applyProgress((Float) animation.getAnimatedValue());
		}

		@Override
		public void onAnimationStart(final Animator animation) {
			isAnimating = true;
		}

		@Override
		public void onAnimationEnd(final Animator animation) {
			// Cleared before settling so that updateQueue is not blocked by its own finished
			// animation.
			isAnimating = false;
			onAnimationSettled();
		}

		@Override
		public void onAnimationCancel(final Animator animation) {

		}

		@Override
		public void onAnimationRepeat(final Animator animation) {

		}

		@Override
		public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
			//If a view changed its layout, make sure we account for the new size!
			if (!showAnimator.isRunning() && !hideAnimator.isRunning()) {
				applyProgress(1);
			}
		}
	}

	/**
	 * Adds the nudge view to the controller.
	 *
	 * @param nudge       View
	 * @param layoutParams Layout params for the view. If this is null,
	 *                     <code>FrameLayout.LayoutParams</code> will be read from the view itself
	 *                     or, if the view has none, new ones will be used
	 * @param animated     Set to false to show the nudge without an entry animation
	 */
	@SuppressLint("RtlHardcoded")
	public void addNudge(@NonNull View nudge, @Nullable LayoutParams layoutParams, boolean animated) {
		// A nudge still in appearingNudges is shown on a later queue pass, not here. removeNudge
		// drops it from that queue until then.
		synchronized (this) {
			if (layoutParams == null) {
				// When the view's own LayoutParams are reused, that same object has its gravity
				// changed below.
				if (nudge.getLayoutParams() instanceof LayoutParams) {
					layoutParams = (LayoutParams) nudge.getLayoutParams();
				} else {
					// The fallback is full width, with the height taken from the content.
					layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
			}

			//Change gravity, since from this moment on, we will consider this view to be in the layout
			layoutParams.gravity = Gravity.TOP;

			synchronized (this) {
				final Nudge newNudge = new Nudge();
				newNudge.view = nudge;
				newNudge.layoutParams = layoutParams;
				newNudge.noEntryAnimation = !animated;
				appearingNudges.add(newNudge);
				AppLogger.logVerbose(AppLogger.LogCategory.UI, "Scheduling nudge for addition [View class: " + nudge.getClass().getName() + "]");
				nudgeController.updateQueue();
			}
		}
	}

	/**
	 * Adds the nudge view to the controller. Will use the view's parameters
	 * for LayoutParams
	 */
	@SuppressLint("RtlHardcoded")
	public synchronized void addNudgeDefault(@NonNull View nudge, boolean animated) {
		addNudge(nudge, null, animated);
	}

	/**
	 * Removes the nudge view from the layout, if present. Will NOT trigger any
	 * errors if not
	 *
	 * @param nudge nudge view
	 */
	public boolean removeNudge(@NonNull View nudge) {
		// Removal always uses the exit animation, unless the queue skips it for the next nudge or
		// because canAnimate is false.
		return scheduleRemoval(nudge, true);
	}

	/**
	 * Schedules the nudge view for a future removal. Will NOT trigger any errors.
	 * Only logs a warning if the view is not in the layout
	 *
	 * @param nudge  View. The nudge object - the view to schedule for removal
	 * @param animated boolean Set to false if, once it is reached, this view should
	 *               be removed without any exit animation
	 * @return boolean Indicates if the nudge
	 * was actually found (or already scheduled) and this was a successful removal
	 */
	public boolean scheduleRemoval(@NonNull final View nudge, boolean animated) {
		synchronized (this) {
			//Check it is not already scheduled for removal
			for (int i = 0; i < dismissingNudges.size(); i++) {
				if (dismissingNudges.get(i).view == nudge) {
					return true;
				}
			}

			Nudge found = null;
			// Nudges already moved into nudges are searched first. A view still in appearingNudges
			// is dropped from that queue directly.
			for (int i = 0; i < nudges.size(); i++) {
				if (nudges.get(i).view == nudge) {
					found = nudges.get(i);
					break;
				}
			}
			if (found == null) {
				for (int i = 0; i < appearingNudges.size(); i++) {
					if (appearingNudges.get(i).view == nudge) {
						appearingNudges.remove(i);
						return true;
					}
				}
			}

			if (found != null) {
				//Schedule it for deletion
				found.noExitAnimation = !animated;
				dismissingNudges.add(found);
				nudgeController.updateQueue();

				AppLogger.logVerbose(AppLogger.LogCategory.UI, "Scheduling View for removal [View class: " + nudge.getClass().getName() + "]");
			} else {
				AppLogger.logWarning(AppLogger.LogCategory.UI, "Trying to remove a View not in layout [View class: " + nudge.getClass().getName() + "]");
			}

			return found != null;
		}
	}

	/**
	 * Returns a list of the nudge views added to the layout.
	 *
	 * @return the nudge views that are not being dismissed
	 */
	public List<View> getCurrentViews() {
		// A new list is returned each call. Shown nudges come first, then pending ones, and
		// neither includes views scheduled for dismissal.
		List<View> answ = new LinkedList<>();
		synchronized (this) {
			for (Nudge nd : nudges) {
				//Don't add the nudges that are being dismissed
				if (!dismissingNudges.contains(nd)) {
					answ.add(nd.view);
				}
			}
			for (Nudge nd : appearingNudges) {
				if (!dismissingNudges.contains(nd)) {
					answ.add(nd.view);
				}
			}
			return answ;
		}
	}

	//endregion

	/**
	 * Removes all views from the content subview
	 */
	@Override
	public void removeAllViewsInLayout() {
		// All removal calls act on the content container. Nudge views are removed only through
		// super.removeView in the controller.
		contentLayout.removeAllViewsInLayout();
	}

	@Override
	public void removeView(final View view) {
		contentLayout.removeView(view);
	}

	@Override
	public void removeViewAt(final int index) {
		contentLayout.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(final View view) {
		contentLayout.removeViewInLayout(view);
	}

	@Override
	public void removeViews(final int start, final int count) {
		contentLayout.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(final int start, final int count) {
		contentLayout.removeViewsInLayout(start, count);
	}

}
