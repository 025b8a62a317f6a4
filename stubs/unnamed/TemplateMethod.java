package unnamed;

import java.util.List;

/**
 * Stand-in for the template engine's callable value (no template engine in this project).
 */
public interface TemplateMethod extends TemplateModel {

    Object exec(List args) throws TemplateException;
}
