package mirevel.example;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Map;

import mirevel.atom.TdAtcSupportModule;
import mirevel.compiler.InvokerFactory;
import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.engine.context.Err;
import mirevel.engine.context.IAtomFunction;
import mirevel.engine.tags.action.Para;
import mirevel.exception.ErrorsException;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;
import mirevel.log.JdkLog;

/**
 * Example start, a stand-in for the host engine (which is not in this project): it does the
 * host's part, loading the atoms of a config and running one of them.
 * Arguments: CONFIG PACKAGE.FUNCTION [NAME=VALUE | NAME:=EXPR]...
 */
public class AtcMain {

    public static void main(String[] args) throws Exception {
        Map<String, IAtomFunction> atoms = null;
        try {
            atoms = load(new File(args[0]));
        } catch (ErrorsException e) {
            System.out.println(e.formatErrors());
            System.exit(1);
        } catch (ClassNotFoundException e) {
            System.out.println("读取配置失败: " + e);
            System.exit(1);
        }
        IAtomFunction atom = atoms.get(args[1]);
        if (atom == null) {
            System.out.println("未知的原子函数: " + args[1]);
            System.exit(1);
        }
        List<Para> paras = Lists.newArrayList();
        for (int i = 2; i < args.length; i++) {
            paras.add(para(args[i]));
        }
        System.out.println("结果: " + atom.get(paras).call());
        for (String error : Err.takeErrors()) {
            System.out.println("错误: " + error);
        }
    }

    /**
     * Reads the config and loads its atoms as the engine does; gives the published atom map.
     */
    public static Map<String, IAtomFunction> load(File config) throws Exception {
        ILog log = new JdkLog("mirevel");
        Context.getPrototype().setInstance(ILog.class, log);
        PluginLoader pl = new PluginLoader();
        TdAtcSupportModule module = new TdAtcSupportModule();
        module.defineAtcTag(pl);
        ExtentionPoints eps = pl.load(config);
        module.loadAtc(eps, log, new InvokerFactory());
        return Context.getPrototype().getMapInstance(IAtomFunction.class);
    }

    /**
     * NAME=VALUE sets the Para's value, NAME:=EXPR its expression.
     */
    public static Para para(String arg) {
        int eq = arg.indexOf('=');
        Para para = new Para();
        if (arg.charAt(eq - 1) == ':') {
            para.setName(arg.substring(0, eq - 1));
            para.setExpr(arg.substring(eq + 1));
        } else {
            para.setName(arg.substring(0, eq));
            para.setValue(arg.substring(eq + 1));
        }
        return para;
    }
}
