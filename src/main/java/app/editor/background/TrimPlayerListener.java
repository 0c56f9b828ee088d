package app.editor.background;

import com.velvavo.project.MediaData;

import d.e.b.b.b1;
import d.e.b.b.j2.a_2;
import d.e.b.b.k1;
import d.e.b.b.k2.s0;
import d.e.b.b.m1;
import d.e.b.b.m2.l;
import d.e.b.b.n1;
import d.e.b.b.p0;
import d.e.b.b.z1;

import java.util.List;

/**
 * One-shot listener. It builds the trim UI on the first timeline event where player.w() > 0, then
 * unregisters itself so setup does not run twice.
 */
public class TrimPlayerListener implements n1.a_2 {
    public final TrimPanel panel;
    public final MediaData data;

    public TrimPlayerListener(TrimPanel panel, MediaData params){
        this.panel = panel;
        this.data = params;
    }

    @Override public void a(int i) { m1.b(this, i); }
    @Override public void a(b1 item, int reason) { m1.a(this, item, reason); }
    @Override public void a(k1 parameters) { m1.a(this, parameters); }
    @Override public void a(s0 trackGroups, l trackSelections) { m1.a(this, trackGroups, trackSelections); }
    @Override public void a(n1 wrapper, n1.b_2 events) { m1.a(this, wrapper, events); }
    @Override public void a(p0 error) { m1.a(this, error); }
    /**
     * Events with w() <= 0 leave the listener registered to wait for a later one.
     */
    @Override public void a(z1 timeline, int reason) {
        if (panel.player.w() > 0) {
            panel.setupTrimUi(data.getTrim());
            panel.player.d_4.b(this);
        }
    }
    @Override public void e(boolean isPlaying) { m1.a(this, isPlaying); }
    @Override public void b(boolean shuffleModeEnabled) { m1.c(this, shuffleModeEnabled); }
    @Override public void a(List<a_2> list) { m1.a(this, list); }
    @Override public void f(int i) { m1.a(this, i); }
    @Override public void b(boolean z, int i) { m1.a(this, z, i); }
    @Override public void e(int i) { m1.d(this, i); }
    @Override public void a(boolean z, int i) { m1.b(this, z, i); }
    @Override public void c(int i) { m1.c(this, i); }
    @Override public void a(boolean isEnabled) { m1.e(this, isEnabled); }
    @Override public void g(boolean isPlaying) { m1.d(this, isPlaying); }
    @Override public void d(boolean canResume) { m1.f(this, canResume); }
    @Override public void b() { m1.a(this); }
    @Override public void f(boolean b) { m1.b(this, b); }
    @Override public void a(z1 timeline, Object manifest, int reason) { m1.a(this, timeline, manifest, reason); }
}
