/*
 * Holds one named argument whose value comes from a literal string, a parsed expression or a
 * supplier, checked in that order, so a set value hides the other two. The expression is parsed
 * once in setExpr and evaluated through Msg on every get; evaluation failures are logged and
 * rethrown. getSupplierForType wraps the typed lookup so callers can defer evaluation until
 * needed.
 */
package mirevel.engine.tags.action;

import com.google.common.base.Supplier;

import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.expr.functions.TdExprException;
import mirevel.log.LogExt;

public class Para implements Supplier{
	private String name;
	private String value;
	private Object expr;
	private Supplier<?>supplier;
	@Override
	public Object get(){
		Object o=null;
		if(value!=null)
			o=value;
		else if(expr!=null){
			try{
				o=Msg.getExpValue(expr);
			}catch(TdExprException e){
				Log.error(e,"表达式[%s]取值失败",expr);
				throw e;
			}
		}else if(supplier!=null){
			o=supplier.get();
		}
		LogExt.filterInfo("["+name+"]=[%s]",name,String.valueOf(o));
		return o;
	}
	/**
	 * Typed lookup: a literal value is cast unchecked to T, so a mismatch surfaces only where the
	 * caller uses the result; returns null when none of the three sources is set.
	 */
	public<T>T get(Class<T>clazz){
		if(value!=null)
			return (T)value;
		else if(expr!=null){
			try{
				return (T)Msg.getExpValue(expr,clazz);
			}catch(TdExprException e){
				Log.error(e,"表达式[%s:%s]取值失败",expr,clazz.getName());
				throw e;
			}
		}else if(supplier!=null){
			return (T)supplier.get();
		}
		return null;			
	}	
	public <T> Supplier<T>getSupplierForType(final Class<T>clazz){
		return new Supplier<T>(){
			@Override
			public T get(){
				T o= Para.this.get(clazz);
				LogExt.filterInfo("["+name+"]=[%s]",name,String.valueOf(o));
				return o;	
			}
		};
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		// Value and supplier exclude each other: whichever is set first is kept and the later call
		// is only logged, never applied.
		if(supplier!=null){
			Log.error("节点 Para 不能同时配置 [value] [sql]");
		}else{
			this.value = value;
		}
	}
	public Supplier<?> getSupplier() {
		return supplier;
	}
	public void setSupplier(Supplier<?> supplier) {
		if(value!=null){
			Log.error("节点 Para 不能同时配置 [value] [sql]");
		}else{
			this.supplier = supplier;
		}
	}
	
	public void setExpr(String expr){
		this.expr=expr==null?null:Msg.parseExp(expr);
	}
	public String getExpr(){
		return expr==null?null:expr.toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Para [name=").append(name).append(", value=").append(value).append(", expr=").append(expr);
		if (supplier != null) {
			builder.append(", ").append(supplier);
		}
		
		builder.append("]");
		return builder.toString();
	}
}
