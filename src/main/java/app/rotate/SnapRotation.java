/*
 * Rotation helper that pulls angles near a multiple of 90 degrees onto it, with a dead zone before
 * a drag starts turning.
 */
package app.rotate;

/**
 * 旋转角度吸附：接近90度倍数（8度以内）时吸附，并带阻尼
 */
public class SnapRotation {
    public boolean snapEnabled = false;
    public float accumulated = 0;

    /**
     * Snaps only while armed and within 8 degrees; for example, 85 becomes 90 but 80 stays 80.
     */
    public final float snap(float r) {
        int threshold = 8;
        int interval = 90;

        float centerOffset = Math.round(r / interval) * interval;
        float diff = r - centerOffset;

        if (snapEnabled && Math.abs(diff) < threshold) {
            return r - diff;
        }

        return r;
    }

    /**
     * Until the deltas add up to more than 8 degrees, the rotation does not change; accumulated is
     * then pinned at 1000 so later deltas pass straight through. The result is wrapped into [-180,
     * 180], so 200 becomes -160. Moving 8 or more degrees from a right angle arms snapping, and a
     * snap disarms it and resets accumulated to 4 with the offset's sign.
     */
    public float rotateBy(float rotation, float delta, RotationCallback c) {
        // g2. 缓慢瞄准一个角度(设计叫阻尼)
        accumulated += delta;
        if (Math.abs(accumulated) > 8) {
            accumulated = 1000;
            rotation += delta;
        }

        // g3. 旋转角度范围[-180,180]，不存在360度旋转
        rotation %= 360;
        if (Math.abs(rotation) > 180) {
            rotation -= 360 * rotation / Math.abs(rotation);
        }

        // g4. 偏移90度角度约8度时，手动击中磁帖激活
        float centerOffset = Math.round(rotation / 90) * 90;
        float r = rotation - centerOffset;
        if (Math.abs(r) >= 8) {
            snapEnabled = true;
        }

        // g5. 对接需要瞄准
        if (rotation != snap(rotation)) {
            rotation = snap(rotation);
            snapEnabled = false;
            // 吸附后重置阻尼
            accumulated = 4 * Math.abs(r) / r;
        }

        // A non-null callback must be an ItemTouchHandler.RotationHandler, or the cast throws.
        if (c != null) {
            ((ItemTouchHandler.RotationHandler) c).setRotation(rotation);
        }

        return rotation;
    }

    public interface RotationCallback {
    }
}
