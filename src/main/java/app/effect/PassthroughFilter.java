/*
 * A BaseFilter whose shader source is getDefaultSource().
 */
package app.effect;

public final class PassthroughFilter extends BaseFilter {
    @Override
    public String getSource() {
        return getDefaultSource();
    }
}
