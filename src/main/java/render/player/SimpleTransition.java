/*
 * TransitionProgram without extra parameters: bindParam does nothing and the ProgramManager
 * argument is ignored.
 */
package render.player;

public class SimpleTransition extends TransitionProgram {

    public SimpleTransition(ProgramManager m,String source, String[] extraUniforms, String name) {
        super(source, extraUniforms, name);
    }

    @Override
    public void bindParam(int handle, int index) {

    }


}
