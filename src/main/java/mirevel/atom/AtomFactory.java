/*
 * Builds atom functions and keeps them by name in atcs, from two kinds of source. One is a
 * Callable class, instantiated on every get and filled through setters named after each Para; the
 * other is the public @Named methods a class declares, called through an Invoker with a null
 * target. For methods, each parameter gets a ParamProvider that either injects an object from
 * Context by type or picks Paras by upper-cased name, and a Callable wrapper resolves the values
 * on each call and maps the return value to an Integer. Problems go to the shared Errors, and
 * build hands out the map only when none were recorded.
 */
package mirevel.atom;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Named;

import mirevel.Invoker;
import mirevel.annotations.Optional;
import mirevel.compiler.InvokerFactory;
import mirevel.context.Context;
import mirevel.engine.context.Err;
import mirevel.engine.context.IAtomFunction;
import mirevel.engine.context.Log;
import mirevel.engine.tags.action.Para;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.type.TypeUtils;
import mirevel.util.MethodUtils;

public class AtomFactory {
    /**
     * Atom name to function; a later load under the same name replaces the earlier entry.
     */
    private Map<String, IAtomFunction> atcs = Maps.newHashMap();
    private final InvokerFactory invokerFactory;
    private final Errors errors;

    public AtomFactory(Errors errors, InvokerFactory invokerFactory) {
        this.errors = errors;
        this.invokerFactory = invokerFactory;
    }

    /**
     * Logs success once classToAtom returns; problems with the class surface only through errors
     * and build.
     */
    public AtomFactory addAtcClass(String name, Class c, ILog log) {
        atcs.put(name, classToAtom(c, errors));
        log.info("成功装载原子函数%s from %s!", name, c.getName());
        return this;
    }

    /**
     * Returns null after recording an error when atomClass does not implement Callable; otherwise
     * the function creates a new instance through the no-argument constructor on every get, so
     * calls share no instance state, and sets each Para on it before handing it out.
     */
    public static IAtomFunction classToAtom(final Class atomClass, Errors errors) {
        if (!Callable.class.isAssignableFrom(atomClass)) {
            errors.withSource(atomClass.getName()).addMessage("原子函数类不是可支持的类型(Callable)");
            return null;
        }
        return new IAtomFunction() {
            public Callable<Integer> get(List<Para> list) {
                Object instance;
                try {
                    instance = atomClass.newInstance();
                } catch (Exception e) {
                    // Instantiation failures are rethrown unchecked to the caller of get rather
                    // than recorded.
                    throw Throwables.propagate(e);
                }
                for (Para para : list) {
                    setProperty(instance, para);
                }
                if (instance instanceof Callable) {
                    return (Callable) instance;
                }
                return null;
            }

            // Tries a String setter first, passing the raw value; otherwise a Supplier setter,
            // which is given a supplier typed to the Supplier's type argument when that is a
            // concrete class other than Object, or else the Para itself. Example: a
            // Supplier<Integer> setter receives para.getSupplierForType(Integer.class). Any
            // failure, including no setter at all, is recorded through Err and the remaining Paras
            // are still set.
            private void setProperty(Object target, Para para) {
                try {
                    Method setter = MethodUtils.getSetter(para.getName(), String.class, atomClass);

                    if (setter != null) {
                        setter.invoke(target, para.getValue());
                    } else {
                        setter = MethodUtils.getSetter(para.getName(), Supplier.class, atomClass);
                        if (setter != null) {
                            Type actualTypeForFirstTypeVariable = TypeUtils.getActualTypeForFirstTypeVariable(setter.getGenericParameterTypes()[0]);
                            if (actualTypeForFirstTypeVariable instanceof Class && actualTypeForFirstTypeVariable != Object.class) {
                                setter.invoke(target, para.getSupplierForType((Class) actualTypeForFirstTypeVariable));
                            } else {
                                setter.invoke(target, para);
                            }

                        } else {
                            Err.addError("没有找到set方法，参数设置失败!%s", para.toString());
                        }
                    }
                } catch (Exception e) {
                    Err.addError(e, "参数设置失败%s", para.toString());
                }
            }

            public IParam[] getParams() {
                return null;
            }

            public Class getDefineClass() {
                return atomClass;
            }

            public String getDefineMethod() {
                return null;
            }
        };
    }


    public AtomFactory staticMethodToAtom(Class c, ILog log) {
        Errors classErrors = errors.withSource(c.getName());
        // Location of the class file, used only in log messages.
        String location = c.getResource("/" + c.getName().replace('.', '/') + ".class").toString();
        for (Method method : c.getMethods()) {
            if (method.getDeclaringClass() == c && method.isAnnotationPresent(Named.class)) {
                Named annotation = method.getAnnotation(Named.class);
                try {
                    // A name already taken is reported in classErrors, which makes build() throw for
                    // this factory.
                    if (atcs.get(annotation.value()) == null) {
                        atcs.put(annotation.value(), buildAtc(annotation.value(), null, method, classErrors.withSource(annotation.value())));
                        log.info("成功装载原子函数%s from %s!", annotation.value(), location);
                    } else {
                        atcs.put(annotation.value(), buildAtc(annotation.value(), null, method, classErrors.withSource(annotation.value())));
                        log.info("装载原子函数%s from %s 失败! 原子函数不能同名", annotation.value(), location);
                        classErrors.addMessage("装载原子函数%s失败 原子函数 不能同名", annotation.value());
                    }
                } catch (RuntimeException e) {
                    classErrors.addMessage(e, "装载原子函数%s失败", annotation.value());
                }
            }
        }
        return this;
    }


    /**
     * Base for per-parameter value sources; the defaults describe an unnamed, optional, non-array
     * parameter, which checkArgs ignores.
     */
    abstract static class ParamProvider implements IParam {
        public abstract Supplier getParamSupplier(List<Para> paras);

        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isArrayParam() {
            return false;
        }
    }


    /**
     * Maps a method's return type to the Integer its atom's call yields: void methods yield 0, and
     * int results pass through boxed. Any other return type has no entry, and buildAtc rejects the
     * method.
     */
    private static final ImmutableMap<Class, Function> returnConverters =
            new ImmutableMap.Builder<Class, Function>()
                    .put(void.class,
                            Functions.constant(0))
                    .put(int.class,
                            Functions.identity())
                    .build();


    private static ParamProvider getParamProvider(final String source, final Class pType, final Annotation[] annotations, Errors errs) {
        if (annotations.length == 0) {
            // 插值为可注入对象
            Supplier supplier = new Supplier() {
                public Object get() {
                    Object instance = Context.getInstance(pType);
                    if (instance == null) {
                        Log.error("原子函数%s参数注入失败！， 类型:%s", source, pType.getName());
                        throw new IllegalArgumentException(pType.getName());
                    }
                    return instance;
                }
            };
            return new ParamProvider() {
                public Supplier getParamSupplier(List<Para> paras) {
                    return supplier;
                }
            };
        } else {
            //插值为一般对象    ParamProvider
            String pname = null;
            boolean required = true;
            for (Annotation a : annotations) {
                if (a instanceof Named) {
                    pname = ((Named) a).value();
                } else if (a instanceof Optional) {
                    required = false;
                }
            }
            // A parameter that has annotations but no @Named value is recorded as an error and
            // gets no provider.
            if (Strings.isNullOrEmpty(pname)) {
                errs.addMessage("原子函数%s参数缺少@Named注释：%s", source, pType.getName());
                return null;
            }
            // Upper-cased so that matching against Para names, which are upper-cased as well,
            // ignores case.
            pname = pname.toUpperCase();
            return getNamedParamProvider(source, pType, pname, required);
        }
    }

    /**
     * Array types collect every matching Para through ArrayParamProvider; any other type takes
     * only the first Para whose upper-cased name equals pName. A missing optional parameter gives
     * a null supplier, which buildAtc turns into a null argument; a missing required one is
     * recorded through Err and also gives null.
     */
    public static ParamProvider getNamedParamProvider(final String source, final Class pType, final String pName, final boolean required) {

        if (pType.isArray()) {
            Class type = pType.getComponentType();
            return new ArrayParamProvider(pName, type, required, source);
        } else {
            return new ParamProvider() {
                public Supplier getParamSupplier(List<Para> paras) {
                    Para para = null;
                    for (Para each : paras) {
                        if (each.getName().toUpperCase().equals(pName)) {
                            para = each;
                            break;
                        }
                    }
                    if (required && para == null) {
                        Err.addError("原子函数%s缺少必需的参数%s", source, pName);
                        return null;
                    } else if (para == null) {
                        return null;
                    } else {
                        return para.getSupplierForType(pType);
                    }
                }

                public String getName() {
                    return pName;
                }

                public boolean isRequired() {
                    return required;
                }
            };
        }
    }


    /**
     * Returns null after recording an error when the return type has no converter. A method whose
     * only parameter is a Para[] receives all Paras as given; otherwise each parameter gets its
     * own provider from getParamProvider.
     */
    private IAtomFunction buildAtc(final String name, final Object obj, final Method method, Errors errs) {
        final Class[] ptypes = method.getParameterTypes();
        final Annotation[][] pannos = method.getParameterAnnotations();
        final int pnum = ptypes.length;
        final Invoker invocable = invokerFactory.getInvoker(method);
        final Function retFun = returnConverters.get(method.getReturnType());

        if (retFun == null) {
            errs.addMessage("原子函数%s不能识别的返回类型:%s", name, method.getReturnType().getName());
            return null;
        }

        if (pnum == 1 && ptypes[0].isArray() && ptypes[0].getComponentType() == Para.class) {    //整体注入
            return new IAtomFunction() {
                public Callable<Integer> get(List<Para> paras) {
                    // The Para list is copied into the array when get runs, so later changes to
                    // the list do not reach the call.
                    final Para[] ps = new Para[paras.size()];
                    paras.toArray(ps);
                    return new Callable<Integer>() {
                        public Integer call() throws Exception {
                            Object result = invocable.invoke(obj, new Object[]{ps});
                            return (Integer) retFun.apply(result);
                        }
                    };
                }

                public IParam[] getParams() {
                    return null;
                }

                public Class getDefineClass() {
                    return method.getDeclaringClass();
                }

                public String getDefineMethod() {
                    return method.getName();
                }
            };
        } else {
            final ParamProvider[] providers = new ParamProvider[pnum];
            boolean check = false;
            for (int i = 0; i < pnum; i++) {
                providers[i] = getParamProvider(name, ptypes[i], pannos[i], errs);
                // Name checking is enabled only if at least one parameter is named, so a method
                // taking only injected objects accepts any Paras.
                if (providers[i] != null && providers[i].getName() != null) check = true;
            }
            final boolean checkEnabled = check;
            return new IAtomFunction() {
                public Callable<Integer> get(List<Para> paras) {
                    checkArgs(paras); //参数检测
                    // Suppliers are chosen from the Paras once per get, while their values are
                    // produced anew on each call of the returned Callable.
                    final Supplier[] ps = new Supplier[providers.length];
                    for (int i = 0; i < pnum; i++)
                        ps[i] = providers[i].getParamSupplier(paras);

                    return new Callable<Integer>() {
                        public Integer call() throws Exception {
                            Object[] os = new Object[pnum];
                            for (int i = 0; i < pnum; i++)
                                os[i] = ps[i] == null ? null : ps[i].get();
                            Object result = invocable.invoke(obj, os);
                            return (Integer) retFun.apply(result);
                        }
                    };
                }

                // Reports every upper-cased Para name that no named provider claims. Example:
                // Paras a and B checked against one provider named A leave the set {B}, so one
                // undefined-parameter line is reported and false is returned.
                public boolean checkArgs(List<Para> paras) {
                    if (!checkEnabled)
                        return true;
                    StringBuffer buf = new StringBuffer();
                    // A set, so a name given several times is reported once.
                    Set set = new HashSet();
                    for (Para para : paras) {
                        set.add(para.getName().toUpperCase());
                    }
                    for (ParamProvider provider : providers) {
                        if (provider.getName() != null) {
                            set.remove(provider.getName());
                        }
                    }
                    for (Object o : set) {
                        buf.append("未定义参数:").append(o).append('\n');
                    }
                    if (buf.length() > 0) {
                        Err.addError("原子函数%s错误 : %s", name, buf.toString());
                        return false;
                    }
                    return true;
                }

                public IParam[] getParams() {
                    return providers;
                }

                public Class getDefineClass() {
                    return method.getDeclaringClass();
                }

                public String getDefineMethod() {
                    return method.getName();
                }
            };
        }
    }

    /**
     * Fails with every recorded error if any loading step reported one; otherwise returns the live
     * map, not a copy.
     */
    public Map<String, IAtomFunction> build() throws ErrorsException {
        if (errors.hasErrors()) throw errors.toException();
        return atcs;
    }

    public boolean hasErrors() {
        return errors.hasErrors();
    }
}
