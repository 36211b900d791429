/*
 * Turns an XML config into objects. load parses the file and keeps only the root's child elements
 * whose tag was registered through defineListExtention. Each kept element is bound into a fresh
 * instance of the registered class, and the instances are grouped by tag, in document order,
 * inside an ExtentionPoints. Tags must be defined before load is called, because elements with
 * unregistered tags are skipped without error. Binding first copies attributes into @Attr fields,
 * then routes each child element to every @Tag method of that name through an InvokerFactory
 * invoker.
 */
package mirevel.core.module;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import mirevel.annotations.Attr;
import mirevel.annotations.Tag;
import mirevel.annotations.Text;
import mirevel.compiler.InvokerFactory;
import mirevel.extention.ExtentionPoints;

/**
 * Reads an XML config. Each element under the root whose tag was defined becomes a new instance of
 * its type: @Attr fields take the element's attributes, then each child element is handed to the
 * @Tag method of its name.
 */
public class PluginLoader {

    /**
     * Maps a tag name to the class bound for it; defining the same tag again replaces the earlier
     * class.
     */
    private final Map<String, Class> listExtentions = Maps.newHashMap();
    private final InvokerFactory invokerFactory = new InvokerFactory();

    public void defineListExtention(String tag, Class type) {
        listExtentions.put(tag, type);
    }

    public ExtentionPoints load(File config) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
        ListMultimap<String, Object> extentions = ArrayListMultimap.create();
        // Only direct element children of the root are considered; text, comments and deeper
        // elements are not looked at here.
        for (Element e : children(root)) {
            Class type = listExtentions.get(e.getTagName());
            if (type != null) {
                extentions.put(e.getTagName(), bind(type, e));
            }
        }
        return new ExtentionPoints(extentions);
    }

    private Object bind(Class type, Element element) throws Exception {
        // Needs a no-argument constructor, which may have any access level because setAccessible
        // opens a private one.
        Constructor constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object obj = constructor.newInstance();
        // Only fields declared on the type itself are seen, not inherited ones. A field whose
        // attribute is absent keeps its initial value. Values are set as Strings, so an @Attr
        // field must be able to hold a String.
        for (Field field : type.getDeclaredFields()) {
            Attr attr = field.getAnnotation(Attr.class);
            if (attr != null) {
                String name = Strings.isNullOrEmpty(attr.value()) ? field.getName() : attr.value();
                if (element.hasAttribute(name)) {
                    field.setAccessible(true);
                    field.set(obj, element.getAttribute(name));
                }
            }
        }
        // Children are handled in document order. A child matching two @Tag methods calls both,
        // and a child matching none is ignored.
        for (Element child : children(element)) {
            for (Method method : type.getDeclaredMethods()) {
                Tag tag = method.getAnnotation(Tag.class);
                if (tag != null && tag.value().equals(child.getTagName())) {
                    Parameter[] params = method.getParameters();
                    Object[] args = new Object[params.length];
                    for (int i = 0; i < params.length; i++) {
                        // Only @Text parameters receive a value: the child's whole text content,
                        // including the text of its descendants. Every other parameter is passed
                        // as null.
                        if (params[i].isAnnotationPresent(Text.class)) args[i] = child.getTextContent();
                    }
                    method.setAccessible(true);
                    // Goes through the invoker so that an exception thrown by the @Tag method
                    // propagates as itself rather than wrapped.
                    invokerFactory.getInvoker(method).invoke(obj, args);
                }
            }
        }
        return obj;
    }

    /**
     * Copies the element children into a list so callers iterate elements only, skipping text and
     * comment nodes between them.
     */
    private static Iterable<Element> children(Element parent) {
        List<Element> list = Lists.newArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }
}
