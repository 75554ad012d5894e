/*
 * Hosts the game's drawing surface and routes touch input into a GameEngine that is kept in a
 * static field, so it is shared by every instance and outlives any one view. Surface callbacks
 * either build that engine once or hand it the new holder when the surface is recreated. Touch
 * events are scaled by DisplayScale.factor and sent either to the engine's virtual control or to
 * its TouchInput, depending on GameConfig.useVirtualControl. Each handled event is then also
 * passed to a SurfaceTouchListener built around this view.
 */
package com.renmenex.blob.Drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.config.GameConfig;
import com.renmenex.blob.engine.GameEngine;
import com.renmenex.blob.engine.input.TouchInput;

import java.net.URISyntaxException;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    final int stateIdle = 0;
    final int stateDown = 1;
    final int stateMove = 2;

    View.OnTouchListener touchListener = new SurfaceTouchListener(this);

    //the height and width of the surface
    float width, height;

    /**
     * Ratio inputs for updateTilt; nothing shown here assigns them.
     */
    float distance, maxDistance;
    int activePointer;

    /**
     * Static, so a recreated view reuses the running engine rather than starting a new one.
     */
    public static GameEngine game;
    SurfaceHolder holder;
    /**
     * Set true on down, move and extra-finger down, false only when the last finger lifts
     * (ACTION_UP).
     */
    public static boolean touching = false;

    public MySurfaceView(Context context, AttributeSet attributes){
        super(context, attributes);
        getHolder().addCallback(this);
    }

    public MySurfaceView(Context context){
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            this.holder = holder;

            // The engine is built only on the first surface; later surfaces only swap the holder
            // through updateHolder.
            if(game == null) {
                game = new GameEngine(holder, AppController.getInstance());
            }
            else
            {
                updateHolder();
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
    }

    public void updateHolder()
    {
        System.out.println("updateHolder");
        game.setSurfaceHolder(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float eX, eY;

        // The masked action strips the pointer index that the raw action value carries;
        // getActionIndex recovers that index for ACTION_POINTER_DOWN.
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        if(game == null)
            return true;

        // The first event that finds no TouchInput only creates it, and that event is otherwise
        // dropped.
        if(game.touchInput == null)
            game.touchInput = new TouchInput(game);
        else
        {
            // Events are ignored until the engine's virtual control exists, so the press and
            // release calls below never run before it does.
            if(GameConfig.useVirtualControl && game.virtualControl == null )
                return true;

            ((GameActivity)getContext()).getActivityTracker().onUserInteraction();

            // getX() without an index reads pointer 0, the first finger's position; a further
            // finger's press (ACTION_POINTER_DOWN) uses that finger's own position, X and Y.
            eX = event.getX() * DisplayScale.factor;
            eY = event.getY() * DisplayScale.factor;

            float X = event.getX(pointerIndex) * DisplayScale.factor ;
            float Y =  event.getY(pointerIndex) * DisplayScale.factor ;

            switch (action)
            {
                case MotionEvent.ACTION_MOVE:
                    if(GameConfig.useVirtualControl)
                        game.virtualControl.press(eX, eY);
                    else
                        game.touchInput.handleTouch(eX, eY);
                    touching = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    if(GameConfig.useVirtualControl)
                        game.virtualControl.press(eX, eY);
                    else
                        game.touchInput.handleTouch(eX, eY);
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift releases the virtual control only when both flags are on; otherwise
                    // it stays pressed after the finger leaves.
                    if(GameConfig.releaseOnLift && GameConfig.useVirtualControl)
                        game.virtualControl.release();
                    touching = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(GameConfig.useVirtualControl)
                        game.virtualControl.press(X, Y);
                    else
                        game.touchInput.handleTouch(X, Y);
                    touching = true;
                    break;
            }

            // The listener receives the event with no view, after the engine has already handled
            // it.
            touchListener.onTouch(null, event);
        }

        // Returning true for every event, even skipped ones, keeps the following move and up
        // events coming to this view.
        return true;
    }

    void updateTilt()
    {
        //nudge tilt by the distance ratio (at least 0.1), clamped to [-0.5, 1]
        float ratio = distance/maxDistance;

        // With distance 20 and maxDistance 100 the ratio is 0.2, so amount rises by 0.8/30, about
        // 0.027; a ratio of 1 adds nothing, and the 0.1 floor caps each step at 0.9/30 = 0.03.
        if(ratio < .1)
            ratio = .1f;

        ((GameConfig.Tilt)null).amount = ((1-ratio)/(30f) ) + ((GameConfig.Tilt)null).amount;
        ((GameConfig.Tilt)null).amount = Math.max(((GameConfig.Tilt)null).amount, -.5f);
        ((GameConfig.Tilt)null).amount = Math.min(((GameConfig.Tilt)null).amount, 1f);

    }

}
