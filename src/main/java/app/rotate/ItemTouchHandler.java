/*
 * Turns touches on a selected sticker into changes to its transform or text layout, and draws the
 * selection frame with its handle icons. onTouch chooses an action at ACTION_DOWN by hit-testing
 * with findActionAt. It applies that action on ACTION_MOVE and reports start, end, scale and tap
 * events to the listener. findActionAt and draw place the handles with the same position methods,
 * so each icon sits over its touch target. downPoints and currentPoints hold the previous and
 * current positions of up to two pointers, and every onTouch call ends by copying the current
 * positions into downPoints, so each move is applied as a step from the previous event.
 * Hit-testing, drawing and gestures all reuse the scratch arrays mappedCurrent and mappedDown, so
 * no method may rely on what an earlier call left in them.
 */
package app.rotate;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.view.MotionEvent;

import app.editor.overlay.AlignmentGuides;
import app.geometry.ElementTransform;
import app.geometry.PointMapper;
import app.geometry.SnapHelper;
import app.geometry.SnapValues;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.util.GeometryUtils;

/**
 * target, enabled, dirty, listener, mappedCurrent, mappedDown, downPoint, currentPoint and
 * checkDoubleTap are not declared in this class, so they come from BaseTool.
 */
public class ItemTouchHandler extends BaseTool<Sticker> {
    /**
     * Handle radii, sizes, paints and icons, shared by every handler through
     * HandleDrawables.sharedInstance.
     */
    public final HandleDrawables handleStyle;
    public ActionListener listener3;
    /**
     * Set at ACTION_DOWN and cleared by movement in a moving action or by a second finger;
     * ACTION_UP fires delete, edit or copy only while it is still true.
     */
    public boolean pendingTap;
    /**
     * Gesture chosen at ACTION_DOWN and revised as pointers go down and up; while it is null, move
     * events change nothing.
     */
    public TouchAction activeAction;
    /**
     * Id of the first pointer at ACTION_DOWN; if that pointer lifts in ACTION_POINTER_UP, the
     * action is cleared before it is decided again.
     */
    public int activePointerId;
    public final float[] tempPoint = new float[2];
    /**
     * Positions at the previous event for pointer slots 0 and 1, not at the first touch, because
     * they are refreshed at the end of every onTouch call.
     */
    public PointF[] downPoints;
    /**
     * Positions in the current event; slot 1 is updated only while two or more pointers are down
     * and otherwise keeps its old value.
     */
    public PointF[] currentPoints;
    /**
     * Snapping state carried from one DRAG move to the next by SnapHelper.snapElement, and cleared
     * on up and cancel.
     */
    public SnapValues dragState;
    /**
     * Set to true here, so the arrow hints in draw appear only once something sets it to false.
     */
    public boolean initialized;
    public PointF lastTouch;
    /**
     * False until the first SCALE_PROP move of a gesture; after that move, flipX and flipY keep
     * the signs captured then.
     */
    public boolean scaleInitialized;
    /**
     * Signs of scaleX and scaleY taken at the start of a proportional scale, so the dragged corner
     * does not change if a sign changes during the gesture.
     */
    public float flipX;
    public float flipY;
    /**
     * Applies rotation deltas with snapping; its snap state is reset whenever a second pointer
     * goes down.
     */
    public SnapRotation rotator;
    public SnapRotation.RotationCallback rotateListener;

    public ItemTouchHandler(Sticker element) {
        super(element);
        new RectF();
        downPoints = new PointF[2];
        currentPoints = new PointF[2];
        dragState = new SnapValues();
        initialized = true;
        lastTouch = new PointF();
        scaleInitialized = false;
        // The drawables are created lazily on first use and then reused by every handler.
        if (HandleDrawables.sharedInstance == null) {
            HandleDrawables.sharedInstance = new HandleDrawables();
        }
        handleStyle = HandleDrawables.sharedInstance;
        // Each PointF is allocated once and later updated with set, so touch events create no new
        // points.
        downPoints[0] = new PointF();
        downPoints[1] = new PointF();
        currentPoints[0] = new PointF();
        currentPoints[1] = new PointF();
        rotator = new SnapRotation();
        rotateListener = new RotationHandler();
    }

    /**
     * Hit-tests a screen point against the handles and the element body, and returns the action it
     * lands on or null. The tests run in a fixed order, so where targets overlap the earlier one
     * wins. Each radius is squared and compared with a squared distance, which avoids square
     * roots.
     */
    public TouchAction findActionAt(float x, float y) {
        float scaleRadiusSq = handleStyle.scaleRadius * handleStyle.scaleRadius;
        float scaleAltRadiusSq = handleStyle.scaleAltRadius * handleStyle.scaleAltRadius;
        float rotateRadiusSq = handleStyle.rotateRadius * handleStyle.rotateRadius;
        float actionRadiusSq = handleStyle.actionRadius * handleStyle.actionRadius;
        // When element is too small, prioritize scale over other actions
        boolean showLessActions = target.getWorldWidth() < handleStyle.altOverlaySize
                || target.getWorldHeight() < handleStyle.altOverlaySize;
        boolean pointInDrag = false;
        if (showLessActions) {
            // For small elements the whole shape counts as the drag area, with no corner cut-outs.
            pointInDrag = target.containsPoint(x, y);
        } else {
            float cornerRadius = handleStyle.actionRadius / 2.0F;
            float[] local = {x, y};
            ElementTransform t = target.transform;
            // Maps the point into the element's unscaled local space through the inverse combined
            // matrix, storing that inverse in t.inverseMatrix.
            t.getCombinedMatrix().invert(t.inverseMatrix);
            t.inverseMatrix.mapPoints(local, local);
            if (local[0] >= 0.0F && local[0] <= target.getWidth() && local[1] >= 0.0F && local[1] <= target.getHeight()) {
                // the corners belong to the handles, not to dragging
                float cornerWidth = target.getWidth() / target.getWorldWidth() * cornerRadius;
                float cornerHeight = target.getHeight() / target.getWorldHeight() * cornerRadius;
                boolean inCorner = local[0] <= cornerWidth && local[1] <= cornerHeight
                        || local[0] <= cornerWidth && local[1] >= target.getHeight() - cornerHeight
                        || local[0] >= target.getWidth() - cornerWidth && local[1] <= cornerHeight
                        || local[0] >= target.getWidth() - cornerWidth && local[1] >= target.getHeight() - cornerHeight;
                pointInDrag = !inCorner;
            }
        }
        // For small elements the body and the wider alternate scale radius at the bottom-right
        // handle are checked first; if neither is hit, the normal tests below still run.
        if (showLessActions) {
            if (pointInDrag) {
                return TouchAction.DRAG;
            }
            positionBottomRight(mappedCurrent, false);
            if (GeometryUtils.squaredDistance(mappedCurrent[0], mappedCurrent[1], x, y) <= scaleAltRadiusSq) {
                return TouchAction.SCALE_PROP;
            }
        }
        // A disabled handler draws no handles, so only the body can be hit.
        if (!enabled) {
            if (pointInDrag) {
                return TouchAction.DRAG;
            } else {
                return null;
            }
        } else {
            // Wrap is tested before anything else, so near the right-middle handle it wins over
            // dragging the body.
            if (canWrap()) {
                positionRightMiddle(mappedCurrent, false);
                if (GeometryUtils.squaredDistance(mappedCurrent[0], mappedCurrent[1], x, y) <= actionRadiusSq) {
                    return TouchAction.WRAP_R;
                }
            }
            // Proportional scale is tested before the body, so it takes precedence where the two
            // overlap.
            positionBottomRight(mappedCurrent, false);
            if (GeometryUtils.squaredDistance(mappedCurrent[0], mappedCurrent[1], x, y) <= actionRadiusSq) {
                return TouchAction.SCALE_PROP;
            } else if (pointInDrag) {
                return TouchAction.DRAG;
            } else {
                positionBottomLeft(mappedCurrent, false);
                if (GeometryUtils.squaredDistance(mappedCurrent[0], mappedCurrent[1], x, y) <= rotateRadiusSq) {
                    return TouchAction.ROTATE;
                } else {
                    positionTopLeft(mappedCurrent, false);
                    if (GeometryUtils.squaredDistance(mappedCurrent[0], mappedCurrent[1], x, y) <= actionRadiusSq) {
                        return TouchAction.DELETE_ACTION;
                    } else {
                        positionTopRight(mappedCurrent, false);
                        // The edit handle counts only for an interactive target, which is also the
                        // only case where draw shows the pencil.
                        if (target.isInteractive() && GeometryUtils.squaredDistance(
                                mappedCurrent[0], mappedCurrent[1], x, y) <= actionRadiusSq) {
                            return TouchAction.EDIT_ACTION;
                        }
                    }
                    return null;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!enabled) {
            return;
        }
        canvas.save();
        // draw outer selection lines
        PointMapper.mapTopLeft(target, mappedCurrent);
        PointMapper.mapTopRight(target, mappedDown);
        canvas.drawLine(mappedCurrent[0], mappedCurrent[1], mappedDown[0], mappedDown[1], handleStyle.strokePaint);
        canvas.drawLine(mappedCurrent[0], mappedCurrent[1], mappedDown[0], mappedDown[1], handleStyle.fillPaint);

        PointMapper.mapBottomRight(target, mappedCurrent);
        canvas.drawLine(mappedDown[0], mappedDown[1], mappedCurrent[0], mappedCurrent[1], handleStyle.strokePaint);
        canvas.drawLine(mappedDown[0], mappedDown[1], mappedCurrent[0], mappedCurrent[1], handleStyle.fillPaint);
        PointMapper.mapBottomLeft(target, mappedDown);

        canvas.drawLine(mappedCurrent[0], mappedCurrent[1], mappedDown[0], mappedDown[1], handleStyle.strokePaint);
        canvas.drawLine(mappedCurrent[0], mappedCurrent[1], mappedDown[0], mappedDown[1], handleStyle.fillPaint);

        PointMapper.mapTopLeft(target, mappedCurrent);
        canvas.drawLine(mappedDown[0], mappedDown[1], mappedCurrent[0], mappedCurrent[1], handleStyle.strokePaint);
        canvas.drawLine(mappedDown[0], mappedDown[1], mappedCurrent[0], mappedCurrent[1], handleStyle.fillPaint);

        PointMapper.mapCenter(target, mappedCurrent);
        // After this rotation the icons are positioned through PointMapper.mapRotatedCenter, not
        // through the combined matrix that hit-testing uses.
        canvas.rotate(target.transform.rotation, mappedCurrent[0], mappedCurrent[1]);

        canvas.save();
        // Each icon matches a hit-test target: loop is ROTATE, resize is SCALE_PROP, close is
        // DELETE_ACTION, pencil is EDIT_ACTION and wrap is WRAP_R.
        positionBottomLeft(mappedCurrent, true);
        canvas.translate(mappedCurrent[0], mappedCurrent[1]);
        handleStyle.loopIcon.draw(canvas);
        canvas.restore();

        canvas.save();
        positionBottomRight(mappedCurrent, true);
        canvas.translate(mappedCurrent[0], mappedCurrent[1]);
        handleStyle.resizeIcon.draw(canvas);
        canvas.restore();

        canvas.save();
        positionTopLeft(mappedCurrent, true);
        canvas.translate(mappedCurrent[0], mappedCurrent[1]);
        handleStyle.closeIcon.draw(canvas);
        canvas.restore();

        if (target.isInteractive()) {
            canvas.save();
            positionTopRight(mappedCurrent, true);
            canvas.translate(mappedCurrent[0], mappedCurrent[1]);
            handleStyle.pencilIcon.draw(canvas);
            canvas.restore();
        }
        if (canWrap()) {

            canvas.save();
            positionRightMiddle(mappedCurrent, true);
            canvas.translate(mappedCurrent[0], mappedCurrent[1]);
            handleStyle.wrapIcon.draw(canvas);
            canvas.restore();
        }

        if (!initialized) {
            // helpful arrows
            canvas.save();
            {

                float[] pointF = mappedCurrent;
                // vertical
                ElementTransform t = target.transform;
                // When the vertical axis is mirrored, the arrow is offset by its own height,
                // converted to local units by the total Y scale, instead of sitting at local y 0.
                float scale = GeometryUtils.sign(t.scaleY);
                pointF[0] = target.getWidth() / 2.0F;
                if (scale > 0) {
                    pointF[1] = 0;
                } else {
                    pointF[1] = handleStyle.verticalArrowSize.y / t.getTotalScaleY();
                }
                PointMapper.mapRotatedCenter(target, mappedCurrent);
                canvas.translate(mappedCurrent[0], mappedCurrent[1]);
                handleStyle.verticalArrowIcon.draw(canvas);
            }
            canvas.restore();

            canvas.save();
            {
                float[] pointF = mappedCurrent;
                //horizontal
                ElementTransform t = target.transform;
                // When the horizontal axis is mirrored, the arrow is offset by its own width,
                // converted to local units by the total X scale, instead of sitting at local x 0.
                float scale = GeometryUtils.sign(t.scaleX);
                pointF[1] = target.getHeight() / 2.0F;
                if (scale > 0) {
                    pointF[0] = 0;
                } else {
                    pointF[0] = handleStyle.horizontalArrowSize.x / t.getTotalScaleX();
                }
                PointMapper.mapRotatedCenter(target, mappedCurrent);
                canvas.translate(mappedCurrent[0], mappedCurrent[1]);
                handleStyle.horizontalArrowIcon.draw(canvas);
            }
            canvas.restore();
        }

        // Balances the first save, which undoes the rotation.
        canvas.restore();
    }

    /**
     * Writes to pt the local corner used for the close handle, chosen from the signs of scaleX and
     * scaleY: unflipped it is (0, 0), and with only scaleX negative it is (width, 0). With
     * rectMargin true the point goes through PointMapper.mapRotatedCenter for the rotated canvas
     * in draw and is shifted by half the close icon's size. Otherwise it is mapped to the screen
     * by the combined matrix for hit-testing.
     */
    public final void positionTopLeft(float[] pt, boolean rectMargin) {
        ElementTransform t = target.transform;
        float flipXScale = GeometryUtils.sign(t.scaleX);
        float flipYScale = GeometryUtils.sign(t.scaleY);

        if (flipXScale > 0 && flipYScale > 0) {
            pt[0] = 0;
            pt[1] = 0;
        } else if (flipXScale > 0 && flipYScale < 0) {
            pt[0] = 0;
            pt[1] = target.getHeight();
        } else if (flipXScale < 0 && flipYScale > 0) {
            pt[0] = target.getWidth();
            pt[1] = 0;
        } else if (flipXScale < 0 && flipYScale < 0) {
            pt[0] = target.getWidth();
            pt[1] = target.getHeight();
        }
        if (rectMargin) {
            PointMapper.mapRotatedCenter(target, pt);
            pt[0] += handleStyle.closeSize.x / 2;
            pt[1] += handleStyle.closeSize.y / 2;
        } else {
            t.getCombinedMatrix().mapPoints(pt);
        }

    }

    /**
     * Same scheme for the edit handle: unflipped it is local (0, height), and for drawing it is
     * shifted right and up by half the pencil size.
     */
    public final void positionTopRight(float[] pt, boolean rectMargin) {
        ElementTransform t = target.transform;
        float flipXScale = GeometryUtils.sign(t.scaleX);
        float flipYScale = GeometryUtils.sign(t.scaleY);

        if (flipXScale > 0 && flipYScale > 0) {
            pt[0] = 0;
            pt[1] = target.getHeight();
        } else if (flipXScale > 0 && flipYScale < 0) {
            pt[0] = 0;
            pt[1] = 0;
        } else if (flipXScale < 0 && flipYScale > 0) {
            pt[0] = target.getWidth();
            pt[1] = target.getHeight();
        } else if (flipXScale < 0 && flipYScale < 0) {
            pt[0] = target.getWidth();
            pt[1] = 0;
        }
        if (rectMargin) {
            PointMapper.mapRotatedCenter(target, pt);
            pt[0] += handleStyle.pencilSize.x / 2;
            pt[1] -= handleStyle.pencilSize.y / 2;
        } else {
            t.getCombinedMatrix().mapPoints(pt);
        }
    }

    /**
     * Wrapping is offered only for text overlays without an outline; findActionAt and draw both
     * check this.
     */
    public final boolean canWrap() {
        return target instanceof TextOverlay && !((TextOverlay) target).hasOutline();
    }

    /**
     * Same scheme for the proportional-scale handle: unflipped it is local (width, height), and
     * SCALE_PROP in onTouch uses the same corner table for the corner it drags.
     */
    public final void positionBottomRight(float[] pt, boolean rectMargin) {
        ElementTransform t = target.transform;
        float flipXScale = GeometryUtils.sign(t.scaleX);
        float flipYScale = GeometryUtils.sign(t.scaleY);
        if (flipXScale > 0 && flipYScale > 0) {
            pt[0] = target.getWidth();
            pt[1] = target.getHeight();
        } else if (flipXScale > 0 && flipYScale < 0) {
            pt[0] = target.getWidth();
            pt[1] = 0;
        } else if (flipXScale < 0 && flipYScale > 0) {
            pt[0] = 0;
            pt[1] = target.getHeight();
        } else if (flipXScale < 0 && flipYScale < 0) {
            pt[0] = 0;
            pt[1] = 0;
        }
        if (rectMargin) {
            PointMapper.mapRotatedCenter(target, pt);
            pt[0] -= handleStyle.resizeSize.x / 2;
            pt[1] -= handleStyle.resizeSize.y / 2;
        } else {
            t.getCombinedMatrix().mapPoints(pt);
        }
    }

    /**
     * Same scheme for the rotate handle: unflipped it is local (width, 0), and for drawing it is
     * shifted left and down by half the loop size.
     */
    public final void positionBottomLeft(float[] pt, boolean rectMargin) {
        ElementTransform t = target.transform;
        float flipXScale = GeometryUtils.sign(t.scaleX);
        float flipYScale = GeometryUtils.sign(t.scaleY);
        if (flipXScale > 0 && flipYScale > 0) {
            pt[0] = target.getWidth();
            pt[1] = 0;
        } else if (flipXScale > 0 && flipYScale < 0) {
            pt[0] = target.getWidth();
            pt[1] = target.getHeight();
        } else if (flipXScale < 0 && flipYScale > 0) {
            pt[0] = 0;
            pt[1] = 0;
        } else if (flipXScale < 0 && flipYScale < 0) {
            pt[0] = 0;
            pt[1] = target.getHeight();
        }
        if (rectMargin) {
            PointMapper.mapRotatedCenter(target, pt);
            pt[0] -= handleStyle.loopSize.x / 2;
            pt[1] += handleStyle.loopSize.y / 2;
        } else {
            t.getCombinedMatrix().mapPoints(pt);
        }
    }

    /**
     * The right-middle point is local (width, height/2) whatever the flips are, and when drawn it
     * gets only an x offset.
     */
    public final void positionRightMiddle(float[] pt, boolean rectMargin) {
        ElementTransform t = target.transform;
        float flipXScale = GeometryUtils.sign(t.scaleX);
        pt[1] = target.getHeight() / 2.0F;
        pt[0] = target.getWidth();
        if (rectMargin) {
            PointMapper.mapRotatedCenter(target, pt);
            pt[0] -= handleStyle.wrapSize.x / 2;
        } else {
            t.getCombinedMatrix().mapPoints(pt);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        dirty = false;
        ElementTransform t = target.transform;
        currentPoints[0].set(event.getX(0), event.getY(0));
        if (event.getPointerCount() > 1) {
            currentPoints[1].set(event.getX(1), event.getY(1));
        }
        switch (event.getActionMasked()) {
            // user clicks on rectangle and touch screen
            case MotionEvent.ACTION_DOWN:
                // A double tap forces a drag and skips the handle hit-test.
                if (checkDoubleTap()) {
                    activeAction = TouchAction.DRAG;
                } else {
                    activeAction = findActionAt(currentPoints[0].x, currentPoints[0].y);
                }
                new StringBuilder("activeGesture=").append(activeAction).toString();
                activePointerId = event.getPointerId(0);
                dirty = activeAction != null;
                lastTouch.set(currentPoints[0]);
                pendingTap = true;
                // The three button actions are left out because they act on release rather than by
                // dragging.
                if (activeAction != null && activeAction != TouchAction.EDIT_ACTION
                        && activeAction != TouchAction.DELETE_ACTION && activeAction != TouchAction.COPY_ACTION && listener != null) {
                    listener.onDragStart(target);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Copies up to two pointers other than the lifting one into slots 0 and 1, as both
                // previous and current positions, so the next move starts without a jump. With
                // three pointers and index 1 lifting, for example, pointers 0 and 2 fill slots 0
                // and 1.
                int upCount = 0;
                for (int i = 0; i < event.getPointerCount() && upCount < 2; i++) {
                    if (i != event.getActionIndex()) {
                        downPoints[upCount].set(event.getX(i), event.getY(i));
                        currentPoints[upCount].set(downPoints[upCount]);
                        upCount++;
                    }
                }
                if (activePointerId == event.getPointerId(event.getActionIndex())) {
                    activeAction = null;
                }

                // getPointerCount still includes the lifting pointer, so 2 means one finger
                // remains; a pinch then falls back to a drag if that finger is on the body.
                if (event.getPointerCount() == 2) {
                    if (activeAction == TouchAction.PINCH) {
                        TouchAction down = findActionAt(currentPoints[0].x, currentPoints[0].y);
                        if (down == TouchAction.DRAG) {
                            activeAction = TouchAction.DRAG;
                        } else {
                            activeAction = null;
                        }
                    } else {
                        activeAction = null;
                    }
                } else {
                    // Two or more fingers remain, so the pinch carries on if either of them rests
                    // on the body.
                    if (findActionAt(currentPoints[0].x, currentPoints[0].y) == TouchAction.DRAG
                            || findActionAt(currentPoints[1].x, currentPoints[1].y) == TouchAction.DRAG) {
                        activeAction = TouchAction.PINCH;
                    } else {
                        activeAction = null;
                    }
                }
                // onScale is reported on every pointer lift, whatever the action.
                if (listener != null) {
                    listener.onScale(target);
                }
                dirty = activeAction != null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any tap, and rotation snapping starts again from zero.
                pendingTap = false;
                rotator.snapEnabled = false;
                rotator.accumulated = 0.0F;
                if (activeAction != TouchAction.PINCH) {
                    TouchAction actionPoint1 = findActionAt(currentPoints[1].x, currentPoints[1].y);
                    TouchAction actionPoint0 = findActionAt(currentPoints[0].x, currentPoints[0].y);
                    // If either finger lands on anything but empty space or the rotate handle, the
                    // gesture becomes a pinch; a pinch already under way is kept.
                    if ((actionPoint1 != null && actionPoint1 != TouchAction.ROTATE)
                            || (actionPoint0 != null && actionPoint0 != TouchAction.ROTATE)) {
                        activeAction = TouchAction.PINCH;
                    }
                }
                dirty = activeAction != null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeAction != null) {
                    switch (activeAction) {
                        case DRAG:
                            // These are steps since the previous event, because downPoints is
                            // refreshed at the end of each call.
                            float dx = currentPoints[0].x - downPoints[0].x;
                            float dy = currentPoints[0].y - downPoints[0].y;
                            // With alignment guides enabled and snapping active, the guides place
                            // the element; otherwise SnapHelper does, using dragState.
                            boolean snapToGuides = AlignmentGuides.enabled
                                    && AlignmentGuides.snapActive;
                            if (snapToGuides) {
                                AlignmentGuides.snapToGuides(target, dx, dy);
                            } else {
                                SnapHelper.snapElement(target,
                                        dx, dy, currentPoints[0].x, currentPoints[0].y, dragState);
                            }
                            dirty = true;
                            pendingTap = false;
                            break;
                        case WRAP_R:
                            if (target instanceof TextOverlay) {
                                // Both positions are converted to local units, so wrapDx is the
                                // horizontal change along the element's own axis.
                                t.mapPointInverse(downPoint, downPoints[0]);
                                t.mapPointInverse(currentPoint, currentPoints[0]);
                                float wrapDx = currentPoint.x - downPoint.x;
                                TextOverlay textOverlay = (TextOverlay) target;
                                // A single character cannot wrap, so the width is fitted to the
                                // text instead.
                                if (textOverlay.text.length() == 1) {
                                    textOverlay.fitWidth(true);
                                } else {
                                    boolean canResize = true;
                                    // Shrinking is refused once no line holds more than one
                                    // character; a line end past the text length also allows it.
                                    if (wrapDx < 0.0F) {
                                        // stop shrinking once every line holds a single character
                                        StaticLayout layout = textOverlay.layout;
                                        CharSequence text = layout.getText();
                                        canResize = false;
                                        for (int line = 0; line < layout.getLineCount(); line++) {
                                            int lineEnd = layout.getLineEnd(line);
                                            if (lineEnd > text.length()
                                                    || text.subSequence(layout.getLineStart(line), lineEnd).length() > 1) {
                                                canResize = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (canResize) {
                                        // A width of 300 with wrapDx -12.4 gives round(287.6) =
                                        // 288; a negative result keeps the current width, and
                                        // growing is never refused.
                                        int newWidth = Math.round(textOverlay.layout.getWidth() + wrapDx);
                                        textOverlay.layoutText(newWidth < 0 ? textOverlay.layout.getWidth() : newWidth);
                                    }
                                }
                            }
                            dirty = true;
                            pendingTap = false;
                            break;
                        case PINCH:
                            // Ratio of the finger spacing now to the spacing at the previous
                            // event: 100 px then 110 px scales both axes by 1.1. A previous
                            // spacing of 0 is treated as 1.
                            float prevDist = GeometryUtils.distance(downPoints[0], downPoints[1]);
                            float newDist = GeometryUtils.distance(currentPoints[0], currentPoints[1]);
                            downPoint.set((downPoints[0].x + downPoints[1].x) / 2, (downPoints[0].y + downPoints[1].y) / 2);
                            currentPoint.set((currentPoints[0].x + currentPoints[1].x) / 2, (currentPoints[0].y + currentPoints[1].y) / 2);
                            float ratio = newDist / (prevDist == 0 ? 1 : prevDist);
                            t.scaleXBy(ratio);
                            t.scaleYBy(ratio);

                            // Maps the pivot through a scale about the previous midpoint into
                            // mappedDown.
                            handleStyle.matrix.setScale(ratio, ratio, downPoint.x, downPoint.y);
                            mappedCurrent[0] = t.pivotX();
                            mappedCurrent[1] = t.pivotY();
                            handleStyle.matrix.mapPoints(mappedDown, mappedCurrent);
                            // The rotation is the change in angle of the line between the fingers:
                            // going from horizontal to 45 degrees passes 45 to the rotator, which
                            // snaps it and applies it through rotateListener.
                            double deltaAngle = Math.atan2(downPoints[0].y - downPoints[1].y, downPoints[0].x - downPoints[1].x);
                            double newAngle = Math.atan2(currentPoints[0].y - currentPoints[1].y, currentPoints[0].x - currentPoints[1].x);
                            float degrees = (float) Math.toDegrees(newAngle - deltaAngle);
                            rotator.rotateBy(t.rotation, degrees, rotateListener);
                            dirty = true;
                            break;
                        case SCALE_PROP:
                            // The anchor is the local center, and the dragged corner comes from
                            // the same table positionBottomRight uses; both are then mapped to the
                            // screen.
                            mappedCurrent[0] = target.getWidth() / 2.0F;
                            mappedCurrent[1] = target.getHeight() / 2.0F;
                            // The signs are read once per gesture, so a sign change mid-drag does
                            // not switch corners.
                            if (!scaleInitialized) {
                                flipX = GeometryUtils.sign(t.scaleX);
                                flipY = GeometryUtils.sign(t.scaleY);
                            }
                            if (flipX > 0 && flipY > 0) {
                                mappedDown[0] = target.getWidth();
                                mappedDown[1] = target.getHeight();
                            } else if (flipX > 0 && flipY < 0) {
                                mappedDown[0] = target.getWidth();
                                mappedDown[1] = 0;
                            } else if (flipX < 0 && flipY > 0) {
                                mappedDown[0] = 0;
                                mappedDown[1] = target.getHeight();
                            } else if (flipX < 0 && flipY < 0) {
                                mappedDown[0] = 0;
                                mappedDown[1] = 0;
                            }
                            t.getCombinedMatrix().mapPoints(mappedCurrent);
                            t.getCombinedMatrix().mapPoints(mappedDown);
                            float placeBottomLeftAngle0 = GeometryUtils.angle(downPoints[0], currentPoints[0]);
                            // motionAngle is the gap between the angle GeometryUtils.angle gives
                            // for the finger's step and the screen angle from the center to the
                            // corner.
                            float motionAngle = Math.abs(placeBottomLeftAngle0 - (float) Math.atan2(mappedDown[1] - mappedCurrent[1], mappedDown[0] - mappedCurrent[0]));
                            // Cubing the cosine keeps its sign, so motion along the diagonal
                            // counts in full, motion across it counts for nothing, and motion back
                            // toward the center counts negatively; at 60 degrees a 10 px step
                            // counts as 1.25 px.
                            float dragDistanceDown = GeometryUtils.distance(downPoints[0], currentPoints[0]) * (float) Math.cos(motionAngle) * (float) Math.cos(motionAngle) * (float) Math.cos(motionAngle);
                            float mappedDistance = GeometryUtils.distance(mappedCurrent[0], mappedCurrent[1], mappedDown[0], mappedDown[1]);
                            // The scale stretches the center-to-corner distance by the weighted
                            // step: a distance of 100 and a 10 px step along the diagonal give
                            // 110/100 = 1.1.
                            float scale = (dragDistanceDown + mappedDistance) / (mappedDistance);

                            t.scaleXBy(scale);
                            t.scaleYBy(scale);
                            scaleInitialized = true;
                            dirty = true;
                            pendingTap = false;
                            break;
                        case SCALE_B:
                        case SCALE_R:
                        case SCALE_L:
                        case SCALE_T:
                            TouchAction action = activeAction;
                            // Edge scaling works in local units with the delta doubled: moving the
                            // right edge 10 units on an element 200 wide gives (200+20)/200 = 1.1
                            // on X.
                            t.mapPointInverse(downPoint, downPoints[0]);
                            t.mapPointInverse(currentPoint, currentPoints[0]);
                            switch (action) {
                                case SCALE_L:
                                    dx = (downPoint.x - currentPoint.x) * 2;
                                    t.scaleXBy((target.getWidth() + dx) / target.getWidth());
                                    break;
                                case SCALE_R:
                                    dx = (currentPoint.x - downPoint.x) * 2;
                                    t.scaleXBy((target.getWidth() + dx) / target.getWidth());
                                    break;
                                case SCALE_T:
                                    dy = (downPoint.y - currentPoint.y) * 2;
                                    t.scaleYBy((target.getHeight() + dy) / target.getHeight());
                                    break;
                                case SCALE_B:
                                    dy = (currentPoint.y - downPoint.y) * 2;
                                    t.scaleYBy((target.getHeight() + dy) / target.getHeight());
                                    break;
                            }
                            dirty = true;
                            pendingTap = false;

                            break;
                        case ROTATE:
                            // position center as pivot
                            mappedCurrent[0] = t.pivotX();
                            mappedCurrent[1] = t.pivotY();
                            // The pivot is mapped to the screen so that the finger angles are
                            // measured around it; moving from directly right of it to directly
                            // below it gives +90 degrees, since y points down.
                            t.getCombinedMatrix().mapPoints(mappedCurrent);
                            double before = Math.atan2(downPoints[0].y - mappedCurrent[1], downPoints[0].x - mappedCurrent[0]);
                            double after = Math.atan2(currentPoints[0].y - mappedCurrent[1], currentPoints[0].x - mappedCurrent[0]);
                            degrees = (float) Math.toDegrees(after - before);
                            rotator.rotateBy(t.rotation, degrees, rotateListener);
                            dirty = true;
                            pendingTap = false;
                            break;
                        // Only the button actions reach this case, so they keep pendingTap and
                        // still fire on release if the finger ends over the same handle.
                        default:
                            dirty = false;
                            break;
                    }
                } else {
                    dirty = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A button fires only if the gesture stayed a tap and the release point hit-tests
                // to the same action.
                if (pendingTap && listener != null && activeAction != null && activeAction == findActionAt(currentPoints[0].x, currentPoints[0].y)) {
                    switch (activeAction) {
                        case COPY_ACTION:
                            listener.onCopy(target);
                            break;
                        case EDIT_ACTION:
                            listener.onEdit(target);
                            break;
                        case DELETE_ACTION:
                            listener.onDelete(target);
                            break;
                    }
                }
                if (activeAction != null && listener != null) {
                    if (activeAction != TouchAction.EDIT_ACTION
                            && activeAction != TouchAction.DELETE_ACTION
                            && activeAction != TouchAction.COPY_ACTION) {
                        // The flag tells the listener whether the gesture that ended was a wrap.
                        listener.onDragEnd(target, activeAction == TouchAction.WRAP_R);
                    }

                    if (activeAction == TouchAction.SCALE_PROP
                            || activeAction == TouchAction.SCALE_L
                            || activeAction == TouchAction.SCALE_T
                            || activeAction == TouchAction.SCALE_R
                            || activeAction == TouchAction.SCALE_B
                            || activeAction == TouchAction.PINCH
                    ) {
                        listener.onScale(target);
                    }
                }
                // Clearing scaleInitialized makes the next proportional scale read the signs
                // again, and clearing the snap values starts the next drag unsnapped.
                AlignmentGuides.dragging = false;
                dirty = false;
                scaleInitialized = false;
                activeAction = null;
                dragState.snapX = null;
                dragState.snapY = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends a drag as ACTION_UP does, but fires no button and reports no scale.
                if (activeAction != null && listener != null
                        && activeAction != TouchAction.EDIT_ACTION
                        && activeAction != TouchAction.DELETE_ACTION
                        && activeAction != TouchAction.COPY_ACTION) {
                    listener.onDragEnd(target, activeAction == TouchAction.WRAP_R);
                }
                AlignmentGuides.dragging = false;
                dirty = false;
                scaleInitialized = false;
                activeAction = null;
                dragState.snapX = null;
                dragState.snapY = null;
                break;
            default:
                dirty = false;
                break;
        }//end switch
        // Makes the next event's deltas relative to this one; with one pointer down, slot 1 copies
        // its old value.
        downPoints[0].set(currentPoints[0]);
        downPoints[1].set(currentPoints[1]);
    }// end onTouch

    /**
     * DELETE_ACTION, EDIT_ACTION and COPY_ACTION are buttons that act on release; the other
     * actions change the element while the finger moves.
     */
    public enum TouchAction {
        DRAG, WRAP_R, SCALE_PROP, SCALE_L, SCALE_T, SCALE_R, SCALE_B, ROTATE, PINCH, DELETE_ACTION, EDIT_ACTION, COPY_ACTION
    }

    public interface ActionListener {
        void onAction();
    }

    /** Takes the snapped angle from SnapRotation.rotateBy and turns the target to it. */
    public class RotationHandler implements SnapRotation.RotationCallback {
        /**
         * Converts the absolute angle into a delta for rotateBy: going from 30 to 45 degrees
         * passes 15.
         */
        public void setRotation(float rotation) {
            ElementTransform t = target.transform;
            t.rotateBy(rotation - t.rotation);
        }
    }

}
