package mirevel.atom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import mirevel.compiler.InvokerFactory;
import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.engine.context.IAtomFunction;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.extention.ExtentionPoints;
import mirevel.extention.ExtentionPoints.AfterConfigExtentionPoint;
import mirevel.extention.ExtentionPoints.DefineExtentionPoint;
import mirevel.log.ILog;

public class TdAtcSupportModule {

    private static final String atc = "atc";

    @DefineExtentionPoint
    public void defineAtcTag(PluginLoader pl) {
        pl.defineListExtention(atc, PackageNode.class);
    }

    @AfterConfigExtentionPoint
    public void loadAtc(ExtentionPoints eps, ILog log, InvokerFactory invokerFactory) throws ErrorsException {
        List<PackageNode> clss = eps.getExtention(atc);
        Errors errors = new Errors();
        Multimap<String, Class> map = HashMultimap.create();
        if (clss != null)
            for (PackageNode pn : clss) {
                Set<Class> set = pn.getClasses();
                for (Class c : set) {
                    map.putAll(pn.getName(), pn.getClasses());
                }
            }
        Map<String, AtomFactory> atcMaps = Maps.newHashMap();
        for (String pack : map.keySet()) {
            // Each package gets its own factory, so function names only need to be unique within a
            // package.
            AtomFactory bf = new AtomFactory(errors.withSource("package:" + pack), invokerFactory);
            loadPackage(log, bf, map.get(pack), errors.withSource("package:" + pack));
            atcMaps.put(pack, bf);
        }
        if (errors.hasErrors()) {
            ErrorsException some_errors_founded_in_atc_loader = errors.toException("装载原子函数失败!");
            log.error(some_errors_founded_in_atc_loader.formatErrors());
            throw some_errors_founded_in_atc_loader;
        }

        ImmutableMap.Builder<String, IAtomFunction> builder  = ImmutableMap.builder();

        for (Map.Entry<String, AtomFactory> entry : atcMaps.entrySet()) {
            // Keys are published as "package.function", e.g. package "p" with atom "add" becomes
            // "p.add".
            String prefix = entry.getKey() + ".";
            Map<String, IAtomFunction> map1 = entry.getValue().build();
            for(Map.Entry<String , IAtomFunction> e1 : map1.entrySet()){
                builder.put(prefix+e1.getKey(), e1.getValue());
            }
        }

        Map<String, IAtomFunction> map1  = builder.build();

        Context.getPrototype().setMapInstance(IAtomFunction.class, map1);
    }

    void loadPackage(ILog log, AtomFactory bf, Collection<Class> classes, Errors errors) {
        for (Class cl : classes) {
            // A class-level @Named registers the class itself as one Callable atom; otherwise the
            // class's @Named methods become atoms.
            if (cl.isAnnotationPresent(Named.class)) {
                bf.addAtcClass(((Named) cl.getAnnotation(Named.class)).value(), cl, log);
            } else {
                bf.staticMethodToAtom(cl, log);
            }
        }
    }
}
