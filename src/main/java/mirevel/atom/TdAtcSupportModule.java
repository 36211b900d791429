/*
 * Declares the atc configuration list of PackageNode entries and, once configuration is done,
 * turns it into the atom-function registry. Classes are grouped by node name, so nodes sharing a
 * name merge into one group, and each group gets its own AtomFactory and child Errors. A class
 * carrying @Named becomes one Callable atom under that value, while any other class contributes
 * its @Named methods. If any error was recorded, it is logged and thrown; otherwise every function
 * is published in the Context prototype under group name, dot, atom name.
 */
package mirevel.atom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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
        List<PackageNode> packages = eps.getExtention(atc);
        Errors errors = new Errors();
        // HashMultimap keeps each class once per group even if it is listed twice.
        Multimap<String, Class> map = HashMultimap.create();
        if (packages != null)
            for (PackageNode pn : packages) {
                map.putAll(pn.getName(), pn.getClasses());
            }
        Map<String, AtomFactory> atcMaps = Maps.newHashMap();
        for (String pack : map.keySet()) {
            Errors packageErrors = errors.withSource("package:" + pack);
            AtomFactory factory = new AtomFactory(packageErrors, invokerFactory);
            loadPackage(log, factory, map.get(pack), packageErrors);
            atcMaps.put(pack, factory);
        }
        // Checked for all groups together before any factory is built, so a failure in one group
        // publishes nothing.
        if (errors.hasErrors()) {
            ErrorsException exception = errors.toException("装载原子函数失败!");
            log.error(exception.formatErrors());
            throw exception;
        }

        ImmutableMap.Builder<String, IAtomFunction> builder  = ImmutableMap.builder();

        for (Map.Entry<String, AtomFactory> entry : atcMaps.entrySet()) {
            // Example: group util with atom max is published as util.max.
            String prefix = entry.getKey() + ".";
            Map<String, IAtomFunction> functions = entry.getValue().build();
            for(Map.Entry<String , IAtomFunction> e1 : functions.entrySet()){
                builder.put(prefix+e1.getKey(), e1.getValue());
            }
        }

        Context.getPrototype().setMapInstance(IAtomFunction.class, builder.build());
    }

    void loadPackage(ILog log, AtomFactory factory, Collection<Class> classes, Errors errors) {
        for (Class cl : classes) {
            if (cl.isAnnotationPresent(Named.class)) {
                factory.addAtcClass(((Named) cl.getAnnotation(Named.class)).value(), cl, log);
            } else {
                factory.staticMethodToAtom(cl, log);
            }
        }
    }
}
