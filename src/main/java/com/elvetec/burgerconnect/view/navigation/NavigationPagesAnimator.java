package com.elvetec.burgerconnect.view.navigation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.listeners.AnimationAdapter;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventListener;

/**
 * NavigationPagesAnimator class handles Navigation Page Animations
 */
public final class NavigationPagesAnimator implements INavigationBarButtonsStates {

    /**
     * Set when an animation is started and cleared at its end; while true, all navigation calls
     * are ignored rather than queued.
     */
    private boolean animating = false;

    /**
     * Which page is front or back depends on the direction. Going forward, the front page is the
     * one coming in; going back or home, it is the one leaving.
     */
    private NavigationPage frontPage;
    private NavigationPage backPage;

    private FrameLayout contentFrameLayout;
    private NavigationBarController navigationBarController;

    private Animation goNextPageAnimation;
    private Animation goPreviousPageAnimation;
    private Animation goHomePageAnimation;

    // NavigationPagesEventListener is used to notify for navigation pages animation start/end actions
    private NavigationPagesEventListener navigationPagesEventListener;

    public NavigationPagesAnimator(FrameLayout contentFrameLayout, NavigationBarController navigationBarController) {
        this.contentFrameLayout = contentFrameLayout;
        this.navigationBarController = navigationBarController;

        // This slides the incoming page from one parent-width to the right (1.0) back to 0, while
        // the back page stays still beneath it.
        goNextPageAnimation = new TranslateAnimation(	Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        goNextPageAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);
        goNextPageAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // The incoming page is made visible on start; it must already be a child of the
                // frame before the animation begins.
                frontPage.getView().setVisibility(View.VISIBLE);
                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onBackPageStartHiding(backPage);
                    navigationPagesEventListener.onFrontPageStartShowing(frontPage);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The back page is only hidden here, not removed, so it stays in the frame and can
                // be shown again by going back.
                backPage.getView().setVisibility(View.GONE);
                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onFrontPageEndShowing(frontPage);
                    navigationPagesEventListener.onBackPageEndHiding(backPage);
                }
                // This is cleared last, so listeners that call navigation methods from the end
                // callbacks are ignored.
                animating = false;
            }
        });

        // This slides the leaving page from 0 to the right edge. Fill-after holds it off-screen
        // until it is removed.
        goPreviousPageAnimation = new TranslateAnimation(	Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        goPreviousPageAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);
        goPreviousPageAnimation.setFillAfter(true);
        goPreviousPageAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                backPage.getView().setVisibility(View.VISIBLE);
                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onFrontPageStartHiding(frontPage);
                    navigationPagesEventListener.onBackPageStartShowing(backPage);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View frontPageView = frontPage.getView();
                frontPageView.setVisibility(View.GONE);
                // Popping drops the front page from the frame; the back page was already made
                // visible when the animation started.
                contentFrameLayout.removeView(frontPageView);
                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onBackPageEndShowing(backPage);
                    navigationPagesEventListener.onFrontPageEndHiding(frontPage);
                }
                animating = false;
            }
        });

        // This slides the leaving page to the left (-1.0), the opposite direction to a normal back
        // step.
        goHomePageAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        goHomePageAnimation.setDuration(ApplicationConstants.SWITCHING_NAVIGATION_PAGES_ANIMATION_DURATION);
        goHomePageAnimation.setFillAfter(true);
        goHomePageAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                backPage.getView().setVisibility(View.VISIBLE);
                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onFrontPageStartHiding(frontPage);
                    navigationPagesEventListener.onBackPageStartShowing(backPage);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frontPage.getView().setVisibility(View.GONE);

                // Every child except the home page is removed, including the leaving front page
                // and any hidden pages between.
                int pageCount = contentFrameLayout.getChildCount();
                View backPageView = backPage.getView();
                // iterate backwards so removals don't shift the remaining indices
                for (int i = pageCount - 1; i >= 0; i--) {
                    View pageView = contentFrameLayout.getChildAt(i);
                    if (pageView != backPageView) {
                        contentFrameLayout.removeView(pageView);
                    }
                }

                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onBackPageEndShowing(backPage);
                    navigationPagesEventListener.onFrontPageEndHiding(frontPage);
                }

                animating = false;
            }
        });
    }

    /**
     * goToHomePage() transit to navigation pages controller's Home Page without animation
     * @param homePage Home Page's NavigationPage instance
     */
    public void goToHomePage(NavigationPage homePage) {
        if (!animating) {
            if (homePage != null) {
                // This skips the removal when the frame has no children.
                if (contentFrameLayout.getChildCount() > 0) {
                    contentFrameLayout.removeAllViews();
                }

                View homePageView = homePage.getView();

                // The home view is already gone after removeAllViews; removing it again does
                // nothing here but keeps the add from failing if it was still attached.
                contentFrameLayout.removeView(homePageView);
                contentFrameLayout.addView(homePageView);
                // A forward transition may have hidden the home page.
                homePageView.setVisibility(View.VISIBLE);

                // This happens without animation, and only the end-showing event is fired, since
                // no transition takes place.
                setNavigationBar(homePage, false);

                if (navigationPagesEventListener != null) {
                    navigationPagesEventListener.onFrontPageEndShowing(homePage);
                }
            }
        }
    }

    /**
     * animateToHomePage() pops navigation pages controller's pages to return to Home Page.
     * @param currentPage Current NavigationPage
     * @param homePage Home NavigationPage
     */
    public void animateToHomePage(NavigationPage currentPage, NavigationPage homePage) {
        if (!animating) {
            if (	(currentPage != null) &&
                    (homePage != null)) {
                frontPage = currentPage;
                backPage = homePage;

                View frontPageView = currentPage.getView();
                // The home page's view must already be in the frame, because only the current page
                // is animated.
                animating = true;
                frontPageView.startAnimation(goHomePageAnimation);

                setNavigationBar(homePage, true);
            }
        }
    }

    /**
     * animateToNextPage() animates transitioning to the next NavigationPage instance in stack.
     * @param currentPage Current NavigationPage
     * @param nextPage Next NavigationPage
     */
    public void animateToNextPage(NavigationPage currentPage, NavigationPage nextPage) {
        if (!animating) {
            if (	(currentPage != null) &&
                    (nextPage != null)) {
                // If either page is null, nothing happens and no listener is notified.
                backPage = currentPage;
                frontPage = nextPage;

                View nextPageView = nextPage.getView();

                // re-adding the view places it on top of the other pages
                contentFrameLayout.removeView(nextPageView);
                contentFrameLayout.addView(nextPageView);

                // The bar is updated right after the slide starts, so both run over the same 500
                // ms.
                animating = true;
                nextPageView.startAnimation(goNextPageAnimation);

                setNavigationBar(nextPage, true);
            }
        }
    }

    /**
     * animateToPreviousPage() returns from the current NavigationPage instance to previous page,
     * with device top toolbar title and buttons configurations.
     * @param currentPage Current NavigationPage
     * @param previousPage Previous NavigationPage
     */
    public void animateToPreviousPage(NavigationPage currentPage, NavigationPage previousPage) {
        if (!animating) {
            if (	(currentPage != null) &&
                    (previousPage != null)) {
                frontPage = currentPage;
                backPage = previousPage;

                View frontPageView = currentPage.getView();
                // The previous page must still be in the frame, hidden by the forward transition,
                // so the start listener can show it again.
                animating = true;
                frontPageView.startAnimation(goPreviousPageAnimation);

                setNavigationBar(previousPage, true);
            }
        }
    }

    //======== *** NavigationPagesEventListener handling *** ========//

    /**
     * setNavigationPagesEventListener() sets the NavigationPagesEventListener
     * @param navigationPagesEventListener NavigationPagesEventListener to set
     */
    public void setNavigationPagesEventListener(NavigationPagesEventListener navigationPagesEventListener) {
        this.navigationPagesEventListener = navigationPagesEventListener;
    }

    //======== *** Navigation Pages Animator transitioning state method *** ========//

    /**
     * isAnimating() indicates the transitioning state of navigation pages controller
     * @return boolean isAnimating state
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * setNavigationBar() sets the title and buttons of the toolbar at the top of the app.
     * @param navigationPage NavigationPage instance, which title and buttons will be set
     * @param animated indicates if setting the buttons and title will be performed in animation
     */
    private void setNavigationBar(NavigationPage navigationPage, boolean animated) {
        // The title fades in whenever the change is animated, even if the text stays the same.
        navigationBarController.setTitle(navigationPage.getTitle(), animated);

        int navigationBarButtonsMask = navigationPage.getButtonsMask();

        // A mask of 0 hides both buttons. Any other mask checks each bit on its own, e.g. 2 hides
        // the left button and shows the right; the back bit (4) is never checked here.
        if (navigationBarButtonsMask == NO_NAVIGATION_BAR_BUTTONS) {
            navigationBarController.hideAllButtons(animated);
        } else {
            if (NAVIGATION_BAR_LEFT_BUTTON == (navigationBarButtonsMask&NAVIGATION_BAR_LEFT_BUTTON)) {
                navigationBarController.showButton(	NavigationBarButtonType.LEFT_BUTTON,
                        navigationPage.getButtonTitle(NavigationBarButtonType.LEFT_BUTTON), animated);
            } else {
                navigationBarController.hideButton(NavigationBarButtonType.LEFT_BUTTON, animated);
            }
            if (NAVIGATION_BAR_RIGHT_BUTTON == (navigationBarButtonsMask&NAVIGATION_BAR_RIGHT_BUTTON)) {
                navigationBarController.showButton(	NavigationBarButtonType.RIGHT_BUTTON,
                        navigationPage.getButtonTitle(NavigationBarButtonType.RIGHT_BUTTON), animated);
            } else {
                navigationBarController.hideButton(NavigationBarButtonType.RIGHT_BUTTON, animated);
            }
        }
    }
}
