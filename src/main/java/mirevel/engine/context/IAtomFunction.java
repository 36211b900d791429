/*
 * Contract for a callable built from a list of Para arguments, exposing its declared parameters
 * plus defining class and method name.
 */
package mirevel.engine.context;

import java.util.List;
import java.util.concurrent.Callable;

import mirevel.atom.IParam;
import mirevel.engine.tags.action.Para;

public interface IAtomFunction{
	public Callable<Integer> get(List<Para> paras);
	public IParam[] getParams();
	public Class getDefineClass();
	public String getDefineMethod();
}
