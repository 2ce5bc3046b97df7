// Stand-in helper (no CDT counterpart): writes and reads project descriptions as plain XML (the .cproject file).
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The stand-in's <code>.cproject</code>: only what the project's objects set; the rest comes from the build definitions.
 * <pre>
 * &lt;cproject activeConfiguration="id" projectType="id"&gt;
 *   &lt;storageModule moduleId="..."&gt;...&lt;/storageModule&gt;
 *   &lt;configuration id="" name=""&gt;
 *     &lt;referenceInfo&gt;&lt;reference project="" configuration=""/&gt;&lt;/referenceInfo&gt;
 *     &lt;macros&gt;&lt;macro name="" type="" value=""/&gt;&lt;/macros&gt;
 *     &lt;buildConfiguration parent="build definitions' configuration" artifactName="" rebuild="true" ...&gt;
 *     &lt;toolChain ref="build definitions' tool chain"/&gt; or
 *     &lt;toolChain id="" superClass="" ...&gt; &lt;option id="" superClass="" valueSet="true" value=""&gt;&lt;listOptionValue value=""/&gt;&lt;/option&gt;
 *        &lt;tool id="" superClass=""&gt;&lt;option .../&gt;&lt;/tool&gt; &lt;builder id="" superClass="" buildPath=""/&gt; &lt;/toolChain&gt;
 *     &lt;folderInfo path="src" exclude="true"/&gt; &lt;fileInfo path="a.c" id="" exclude="true"&gt;&lt;tool .../&gt;&lt;/fileInfo&gt;
 *   &lt;/buildConfiguration&gt;&lt;/configuration&gt;
 * &lt;/cproject&gt;
 * </pre>
 */
public final class DescriptionXml {

    private static final Set<String> RESERVED = Set.of("id", "name", "superClass", "parent", "ref", "valueSet", "value",
            "path", "exclude", "rebuild");

    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------ writing

    public static byte[] toBytes(CProjectDescription des) throws Exception {
        Document doc = newDocument();
        Element root = child(doc, "cproject");
        if (des.getActiveConfiguration() != null)
            root.setAttribute("activeConfiguration", des.getActiveConfiguration().getId());
        if (des.getManagedProject().getProjectTypeId() != null)
            root.setAttribute("projectType", des.getManagedProject().getProjectTypeId());
        synchronized (des) {
            for (Map.Entry<String, Element> m : des.storage.entrySet()) {
                Element e = (Element) root.appendChild(doc.importNode(m.getValue(), true));
                e.setAttribute("moduleId", m.getKey());
            }
        }
        for (CConfigurationDescription c : des.getConfigurationList())
            writeConfiguration(root, c);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private static Element child(Node parent, String name) {
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(doc.createElement(name));
    }

    private static Element writeObject(Element parent, String tag, BuildObject o, IBuildObject sup) {
        Element e = child(parent, tag);
        e.setAttribute("id", o.getId());
        if (o.getOwnName() != null)
            e.setAttribute("name", o.getOwnName());
        if (sup != null)
            e.setAttribute(o instanceof Configuration ? "parent" : "superClass", sup.getId());
        o.getOwnAttributes().forEach((k, v) -> {
            if (!RESERVED.contains(k))
                e.setAttribute(k, v);
        });
        return e;
    }

    private static void writeConfiguration(Element root, CConfigurationDescription c) {
        Configuration cfg = c.getConfiguration();
        Element ce = child(root, "configuration");
        ce.setAttribute("id", c.getId());
        ce.setAttribute("name", c.getName());
        if (!c.getReferenceInfo().isEmpty()) {
            Element refs = child(ce, "referenceInfo");
            c.getReferenceInfo().forEach((p, id) -> {
                Element r = child(refs, "reference");
                r.setAttribute("project", p);
                r.setAttribute("configuration", id);
            });
        }
        if (c.getMacros().getMacros().length > 0)
            c.getMacros().write(child(ce, "macros"));
        Element e = writeObject(ce, "buildConfiguration", cfg, cfg.getParent());
        e.removeAttribute("id");
        e.removeAttribute("name");
        if (cfg.needsRebuild())
            e.setAttribute("rebuild", "true");
        ToolChain tc = cfg.getOwnToolChain();
        if (tc != null && tc.isExtensionElement())
            child(e, "toolChain").setAttribute("ref", tc.getId());
        else if (tc != null) {
            Element t = writeObject(e, "toolChain", tc, tc.getSuperClass());
            writeOptions(t, tc);
            for (Tool tool : tc.getOwnTools())
                writeOptions(writeObject(t, "tool", tool, tool.getSuperClass()), tool);
            if (tc.getOwnBuilder() != null)
                writeObject(t, "builder", tc.getOwnBuilder(), tc.getOwnBuilder().getSuperObject());
        }
        List<ResourceInfo> infos = new ArrayList<ResourceInfo>(cfg.getResourceInfos());
        infos.add(0, (ResourceInfo) cfg.getRootFolderInfo());
        for (ResourceInfo ri : infos) {
            if (ri.getPath().isEmpty() && !ri.getExclude())
                continue;
            Element f = writeObject(e, ri.isFile() ? "fileInfo" : "folderInfo", ri, null);
            f.setAttribute("path", ri.getPath().toString());
            f.setAttribute("exclude", Boolean.toString(ri.getExclude()));
            for (Tool tool : ri.getOwnTools())
                writeOptions(writeObject(f, "tool", tool, tool.getSuperClass()), tool);
        }
    }

    private static void writeOptions(Element parent, HoldsOptions holder) {
        for (Option o : holder.getOwnOptions()) {
            Element e = writeObject(parent, "option", o, o.getSuperClass());
            Object v = o.getOwnValue();
            if (v != null)
                e.setAttribute("valueSet", "true");
            if (v instanceof List<?>)
                for (Object entry : (List<?>) v)
                    child(e, "listOptionValue").setAttribute("value", String.valueOf(entry));
            else if (v != null)
                e.setAttribute("value", v.toString());
        }
    }

    // ------------------------------------------------------------ reading

    public static CProjectDescription read(IProject project, InputStream in) throws Exception {
        return read(project, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
    }

    private static CProjectDescription read(IProject project, Element root) {
        CProjectDescription des = new CProjectDescription(project, attr(root, "projectType"));
        for (Element m : children(root, "storageModule")) {
            Element e = (Element) des.doc.importNode(m, true);
            e.removeAttribute("moduleId");
            des.storage.put(m.getAttribute("moduleId"), e);
        }
        for (Element c : children(root, "configuration"))
            des.addConfiguration(readConfiguration(des, c, null, null));
        des.setActiveConfiguration(des.getConfigurationById(root.getAttribute("activeConfiguration")));
        return des;
    }

    /** @return a writable copy */
    public static CProjectDescription copy(CProjectDescription des) {
        try {
            return read(des.getProject(), new java.io.ByteArrayInputStream(toBytes(des)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return a copy of <code>base</code> for <code>target</code> under a new id (its parts get new ids) */
    public static CConfigurationDescription copyConfiguration(CProjectDescription target, CConfigurationDescription base,
            String newId) {
        Element root = newDocument().createElement("cproject");
        writeConfiguration(root, base);
        return readConfiguration(target, children(root, "configuration").get(0), newId, new HashMap<String, String>());
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                l.add((Element) n);
        return l;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static void readAttributes(Element e, BuildObject o) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            if (!RESERVED.contains(attrs.item(i).getNodeName()))
                o.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    }

    /** @return the element's id, or (when copying) a new child id of its super-class, remembered for references */
    private static String id(Element e, Map<String, String> idMap) {
        String id = e.getAttribute("id");
        if (idMap == null)
            return id;
        String sup = attr(e, "superClass");
        String n = ManagedBuildManager.calculateChildId(sup != null ? sup : id.replaceFirst("\\.\\d+$", ""), null);
        idMap.put(id, n);
        return n;
    }

    private static void log(String what, String id) {
        ManagedBuildManager.log(new IllegalStateException("Unknown " + what + " of the build definitions: " + id));
    }

    private static CConfigurationDescription readConfiguration(CProjectDescription des, Element ce, String newId,
            Map<String, String> idMap) {
        ExtensionModel model = ExtensionModel.get();
        Element e = children(ce, "buildConfiguration").get(0);
        String parentId = attr(e, "parent");
        Configuration parent = parentId == null ? null : model.getConfiguration(parentId);
        if (parentId != null && parent == null)
            log("configuration", parentId);
        String id = newId != null ? newId : ce.getAttribute("id");
        Configuration cfg = new Configuration(des.getManagedProject(), parent, id, ce.getAttribute("name"));
        readAttributes(e, cfg);
        cfg.setRebuildState("true".equals(e.getAttribute("rebuild")));
        CConfigurationDescription cd = new CConfigurationDescription(des, id, ce.getAttribute("name"), cfg);
        Map<String, String> refs = new LinkedHashMap<String, String>();
        for (Element ri : children(ce, "referenceInfo"))
            for (Element r : children(ri, "reference"))
                refs.put(r.getAttribute("project"), r.getAttribute("configuration"));
        cd.setReferenceInfo(refs);
        for (Element m : children(ce, "macros"))
            cd.getMacros().read(m);
        for (Element t : children(e, "toolChain")) {
            String ref = attr(t, "ref");
            String superId = attr(t, "superClass");
            ToolChain sup = model.getToolChain(ref != null ? ref : superId);
            if (sup == null)
                log("tool chain", ref != null ? ref : superId);
            if (ref != null) {
                cfg.setToolChain(sup);
                continue;
            }
            ToolChain tc = new ToolChain(cfg, sup, id(t, idMap), attr(t, "name"), false);
            readAttributes(t, tc);
            readOptions(tc, t, idMap);
            for (Element te : children(t, "tool"))
                tc.addTool(readTool(tc, te, null, idMap));
            for (Element b : children(t, "builder")) {
                Builder builder = new Builder(tc, model.getBuilder(attr(b, "superClass")), id(b, idMap), attr(b, "name"), false);
                readAttributes(b, builder);
                tc.setBuilder(builder);
            }
            cfg.setToolChain(tc);
        }
        for (Element f : children(e, "folderInfo"))
            readInfo(cfg, f, false, idMap);
        for (Element f : children(e, "fileInfo"))
            readInfo(cfg, f, true, idMap);
        return cd;
    }

    private static void readInfo(Configuration cfg, Element f, boolean file, Map<String, String> idMap) {
        Path path = new Path(f.getAttribute("path"));
        ResourceInfo ri = path.isEmpty() ? (ResourceInfo) cfg.getRootFolderInfo()
                : new ResourceInfo(cfg, path, file, idMap == null ? f.getAttribute("id") : ManagedBuildManager.calculateChildId(cfg.getId(), null));
        ri.setExclude(Boolean.parseBoolean(f.getAttribute("exclude")));
        if (!path.isEmpty())
            cfg.addResourceInfo(ri);
        for (Element te : children(f, "tool"))
            ri.getOwnTools().add(readTool(ri, te, cfg, idMap));
    }

    /** @param cfg the configuration whose tools a file's tool derives from, <code>null</code> for a tool chain's tool */
    private static Tool readTool(IBuildObject parent, Element e, Configuration cfg, Map<String, String> idMap) {
        String superId = attr(e, "superClass");
        Tool sup = null;
        if (cfg != null)
            for (ITool t : cfg.getToolChain().getTools())
                if (t.getId().equals(idMap != null && idMap.containsKey(superId) ? idMap.get(superId) : superId))
                    sup = (Tool) t;
        if (sup == null)
            sup = ExtensionModel.get().getTool(superId);
        if (sup == null)
            log("tool", superId);
        Tool tool = new Tool(parent, sup, id(e, idMap), attr(e, "name"), false);
        readAttributes(e, tool);
        readOptions(tool, e, idMap);
        return tool;
    }

    private static void readOptions(HoldsOptions holder, Element parent, Map<String, String> idMap) {
        for (Element e : children(parent, "option")) {
            String superId = attr(e, "superClass");
            String mapped = idMap != null && idMap.containsKey(superId) ? idMap.get(superId) : superId;
            Option sup = null;
            BuildObject sh = holder.getSuperObject();
            if (sh instanceof HoldsOptions)
                for (IOption o : ((HoldsOptions) sh).getOptions())
                    for (IOption a = o; a != null && sup == null; a = a.getSuperClass())
                        if (a.getId().equals(mapped))
                            sup = (Option) a;
            if (sup == null)
                sup = ExtensionModel.get().getOption(superId);
            if (sup == null)
                log("option", superId);
            Option o = new Option(holder, sup, id(e, idMap), attr(e, "name"), false);
            readAttributes(e, o);
            if ("true".equals(e.getAttribute("valueSet"))) {
                List<String> values = new ArrayList<String>();
                for (Element l : children(e, "listOptionValue"))
                    values.add(l.getAttribute("value"));
                o.setRawValue(e.hasAttribute("value") ? e.getAttribute("value") : values);
            }
            holder.addOption(o);
        }
    }
}
