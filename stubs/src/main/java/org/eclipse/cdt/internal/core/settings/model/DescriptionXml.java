// Stand-in helper of the CDT stand-in (no CDT counterpart): writes and reads project descriptions as plain XML (the .cproject file).
package org.eclipse.cdt.internal.core.settings.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ExtensionModel;
import org.eclipse.cdt.managedbuilder.internal.core.FolderInfo;
import org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.ResourceInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>.cproject</code> format of the stand-in:
 *
 * <pre>
 * &lt;cproject activeConfiguration="id" projectType="id"&gt;
 *   &lt;storageModule moduleId="..."&gt;...&lt;/storageModule&gt;            project storage modules
 *   &lt;configuration id="" name="" description=""&gt;
 *     &lt;storageModule moduleId="..."&gt;...&lt;/storageModule&gt;          configuration storage modules
 *     &lt;referenceInfo&gt;&lt;reference project="" configuration=""/&gt;&lt;/referenceInfo&gt;
 *     &lt;macros&gt;&lt;macro name="" type="" value=""/&gt;&lt;/macros&gt;
 *     &lt;buildConfiguration parent="extension configuration id" artifactName="" rebuild="true" ...&gt;
 *       &lt;toolChain ref="extension tool chain id"/&gt;  or
 *       &lt;toolChain id="" superClass="" name="" ...&gt;
 *         &lt;option id="" superClass="" valueSet="true" value=""&gt;&lt;listOptionValue value=""/&gt;&lt;/option&gt;
 *         &lt;tool id="" superClass="" ...&gt;&lt;option .../&gt;&lt;/tool&gt;
 *         &lt;builder id="" superClass="" buildPath="" .../&gt;
 *       &lt;/toolChain&gt;
 *       &lt;folderInfo path="src" id="" exclude="true"/&gt;
 *       &lt;fileInfo path="src/a.c" id="" exclude="false"&gt;&lt;tool .../&gt;&lt;/fileInfo&gt;
 *     &lt;/buildConfiguration&gt;
 *   &lt;/configuration&gt;
 * &lt;/cproject&gt;
 * </pre>
 *
 * Only values set on the project's objects are written; the rest comes from the build definitions.
 */
public final class DescriptionXml {

    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("id", "name", "superClass", "ref", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "valueSet", "parent", "path", "exclude", "rebuild")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private DescriptionXml() {
    }

    // ---------------------------------------------------------------- writing

    public static Document write(CProjectDescription des) {
        Document doc = CStorage.newDocument();
        Element root = doc.createElement("cproject"); //$NON-NLS-1$
        doc.appendChild(root);
        if (des.getActiveConfiguration() != null)
            root.setAttribute("activeConfiguration", des.getActiveConfiguration().getId()); //$NON-NLS-1$
        ManagedProject mp = des.getManagedProject();
        if (mp != null) {
            root.setAttribute("managed", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (mp.getProjectType() != null)
                root.setAttribute("projectType", mp.getProjectType().getId()); //$NON-NLS-1$
        }
        des.getCStorage().write(root);
        for (CConfigurationDescription c : des.getConfigurationList())
            root.appendChild(writeConfiguration(doc, c));
        return doc;
    }

    /** @return the description as XML text (UTF-8) */
    public static byte[] toBytes(CProjectDescription des) throws Exception {
        Document doc = write(des);
        doc.insertBefore(doc.createComment(" C/C++ project description, written by the CDT stand-in "), //$NON-NLS-1$
                doc.getDocumentElement());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    static Element writeConfiguration(Document doc, CConfigurationDescription c) {
        Element e = doc.createElement("configuration"); //$NON-NLS-1$
        e.setAttribute("id", c.getId()); //$NON-NLS-1$
        e.setAttribute("name", c.getName()); //$NON-NLS-1$
        if (c.getDescription().length() > 0)
            e.setAttribute("description", c.getDescription()); //$NON-NLS-1$
        c.getCStorage().write(e);
        Map<String, String> refs = c.getReferenceInfo();
        if (!refs.isEmpty()) {
            Element r = doc.createElement("referenceInfo"); //$NON-NLS-1$
            for (Map.Entry<String, String> ref : refs.entrySet()) {
                Element re = doc.createElement("reference"); //$NON-NLS-1$
                re.setAttribute("project", ref.getKey()); //$NON-NLS-1$
                re.setAttribute("configuration", ref.getValue() == null ? "" : ref.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
                r.appendChild(re);
            }
            e.appendChild(r);
        }
        if (!c.getMacros().isEmpty()) {
            Element m = doc.createElement("macros"); //$NON-NLS-1$
            c.getMacros().write(m);
            e.appendChild(m);
        }
        if (c.getConfiguration() != null)
            e.appendChild(writeBuild(doc, c.getConfiguration()));
        return e;
    }

    private static void writeAttributes(Element e, BuildObject o, boolean isOption) {
        e.setAttribute("id", o.getId()); //$NON-NLS-1$
        if (o.getOwnName() != null)
            e.setAttribute("name", o.getOwnName()); //$NON-NLS-1$
        for (Map.Entry<String, String> a : o.getOwnAttributes().entrySet())
            if (!RESERVED.contains(a.getKey()) && !(isOption && "value".equals(a.getKey()))) //$NON-NLS-1$
                e.setAttribute(a.getKey(), a.getValue());
    }

    private static void setSuper(Element e, IBuildObject sup) {
        if (sup != null)
            e.setAttribute("superClass", sup.getId()); //$NON-NLS-1$
    }

    private static Element writeBuild(Document doc, Configuration cfg) {
        Element e = doc.createElement("buildConfiguration"); //$NON-NLS-1$
        if (cfg.getParent() != null)
            e.setAttribute("parent", cfg.getParent().getId()); //$NON-NLS-1$
        for (Map.Entry<String, String> a : cfg.getOwnAttributes().entrySet())
            if (!RESERVED.contains(a.getKey()))
                e.setAttribute(a.getKey(), a.getValue());
        if (cfg.needsRebuild())
            e.setAttribute("rebuild", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        ToolChain tc = cfg.getOwnToolChain();
        if (tc != null) {
            if (tc.isExtensionElement()) {
                Element t = doc.createElement("toolChain"); //$NON-NLS-1$
                t.setAttribute("ref", tc.getId()); //$NON-NLS-1$
                e.appendChild(t);
            } else {
                e.appendChild(writeToolChain(doc, tc));
            }
        }
        if (((FolderInfo) cfg.getRootFolderInfo()).getOwnExclude()) {
            Element f = doc.createElement("folderInfo"); //$NON-NLS-1$
            f.setAttribute("path", ""); //$NON-NLS-1$ //$NON-NLS-2$
            f.setAttribute("exclude", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            e.appendChild(f);
        }
        for (ResourceInfo ri : cfg.getOwnResourceInfos()) {
            boolean file = ri instanceof ResourceConfiguration;
            Element f = doc.createElement(file ? "fileInfo" : "folderInfo"); //$NON-NLS-1$ //$NON-NLS-2$
            f.setAttribute("path", ri.getPath().toString()); //$NON-NLS-1$
            writeAttributes(f, ri, false);
            f.setAttribute("exclude", Boolean.toString(ri.getOwnExclude())); //$NON-NLS-1$
            if (file)
                for (Tool t : ((ResourceConfiguration) ri).getOwnTools())
                    f.appendChild(writeTool(doc, t));
            e.appendChild(f);
        }
        return e;
    }

    private static Element writeToolChain(Document doc, ToolChain tc) {
        Element e = doc.createElement("toolChain"); //$NON-NLS-1$
        writeAttributes(e, tc, false);
        setSuper(e, tc.getSuperClass());
        writeOptions(doc, e, tc);
        for (Tool t : tc.getOwnTools())
            e.appendChild(writeTool(doc, t));
        Builder b = tc.getOwnBuilder();
        if (b != null) {
            Element be = doc.createElement("builder"); //$NON-NLS-1$
            writeAttributes(be, b, false);
            setSuper(be, b.getSuperClass());
            e.appendChild(be);
        }
        return e;
    }

    private static Element writeTool(Document doc, Tool t) {
        Element e = doc.createElement("tool"); //$NON-NLS-1$
        writeAttributes(e, t, false);
        setSuper(e, t.getSuperClass());
        writeOptions(doc, e, t);
        return e;
    }

    private static void writeOptions(Document doc, Element parent, HoldsOptions holder) {
        for (Option o : holder.getOwnOptions()) {
            Element e = doc.createElement("option"); //$NON-NLS-1$
            writeAttributes(e, o, true);
            setSuper(e, o.getSuperClass());
            Object v = o.getOwnValue();
            if (v != null) {
                e.setAttribute("valueSet", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                if (v instanceof List<?>) {
                    for (Object entry : (List<?>) v) {
                        Element l = doc.createElement("listOptionValue"); //$NON-NLS-1$
                        l.setAttribute("value", String.valueOf(entry)); //$NON-NLS-1$
                        e.appendChild(l);
                    }
                } else {
                    e.setAttribute("value", String.valueOf(v)); //$NON-NLS-1$
                }
            }
            parent.appendChild(e);
        }
    }

    // ---------------------------------------------------------------- reading

    /** Reads a description from a <code>.cproject</code> stream. */
    public static CProjectDescription read(IProject project, InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        return read(project, doc.getDocumentElement());
    }

    public static CProjectDescription read(IProject project, Element root) {
        CProjectDescription des = new CProjectDescription(project, new CStorage());
        for (Element m : children(root, "storageModule")) //$NON-NLS-1$
            des.getCStorage().read(m);
        if (root.hasAttribute("projectType") || "true".equals(root.getAttribute("managed"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            ProjectType pt = ExtensionModel.get().getProjectType(root.getAttribute("projectType")); //$NON-NLS-1$
            des.setManagedProject(new ManagedProject(des, pt));
        }
        for (Element c : children(root, "configuration")) //$NON-NLS-1$
            des.addConfiguration(readConfiguration(des, c, null, null, null));
        if (root.hasAttribute("activeConfiguration")) //$NON-NLS-1$
            des.setActiveConfiguration(des.getConfigurationById(root.getAttribute("activeConfiguration"))); //$NON-NLS-1$
        des.clearModified();
        return des;
    }

    /** @return a writable copy */
    public static CProjectDescription copy(CProjectDescription des) {
        CProjectDescription c = read(des.getProject(), write(des).getDocumentElement());
        c.setReadOnly(false);
        return c;
    }

    /** @return a copy of <code>base</code> for <code>target</code> under a new id and name, with new ids for its parts */
    public static CConfigurationDescription copyConfiguration(CProjectDescription target, CConfigurationDescription base,
            String newId, String newName) {
        Document doc = CStorage.newDocument();
        Element e = writeConfiguration(doc, base);
        return readConfiguration(target, e, newId, newName, new HashMap<String, String>());
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> l = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(((Element) n).getTagName()))
                l.add((Element) n);
        }
        return l;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static void readAttributes(Element e, BuildObject o, boolean isOption) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String n = attrs.item(i).getNodeName();
            if (!RESERVED.contains(n) && !(isOption && "value".equals(n))) //$NON-NLS-1$
                o.setAttribute(n, attrs.item(i).getNodeValue());
        }
    }

    private static String newId(Element e, String superId, Map<String, String> idMap) {
        String id = e.getAttribute("id"); //$NON-NLS-1$
        if (idMap == null)
            return id;
        String base = superId != null ? superId : id.replaceFirst("\\.\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String n = ManagedBuildManager.calculateChildId(base, null);
        idMap.put(id, n);
        return n;
    }

    private static String mapped(String id, Map<String, String> idMap) {
        if (id == null || idMap == null)
            return id;
        String m = idMap.get(id);
        return m == null ? id : m;
    }

    static CConfigurationDescription readConfiguration(CProjectDescription des, Element e, String newId, String newName,
            Map<String, String> idMap) {
        String id = newId != null ? newId : e.getAttribute("id"); //$NON-NLS-1$
        String name = newName != null ? newName : e.getAttribute("name"); //$NON-NLS-1$
        CStorage storage = new CStorage();
        for (Element m : children(e, "storageModule")) //$NON-NLS-1$
            storage.read(m);
        CConfigurationDescription cd = new CConfigurationDescription(des, id, name, storage);
        if (e.hasAttribute("description")) //$NON-NLS-1$
            cd.setDescription(e.getAttribute("description")); //$NON-NLS-1$
        Map<String, String> refs = new java.util.LinkedHashMap<String, String>();
        for (Element r : children(e, "referenceInfo")) //$NON-NLS-1$
            for (Element ref : children(r, "reference")) //$NON-NLS-1$
                refs.put(ref.getAttribute("project"), ref.getAttribute("configuration")); //$NON-NLS-1$ //$NON-NLS-2$
        cd.setReferenceInfo(refs);
        for (Element m : children(e, "macros")) //$NON-NLS-1$
            cd.getMacros().read(m);
        cd.getMacros().setChanged(false);
        for (Element b : children(e, "buildConfiguration")) //$NON-NLS-1$
            cd.setConfiguration(readBuild(des, cd, b, idMap));
        return cd;
    }

    private static Configuration readBuild(CProjectDescription des, CConfigurationDescription cd, Element e,
            Map<String, String> idMap) {
        ExtensionModel model = ExtensionModel.get();
        String parentId = attr(e, "parent"); //$NON-NLS-1$
        Configuration parent = parentId == null ? null : model.getConfiguration(parentId);
        if (parentId != null && parent == null)
            ManagedBuildManager.log("Unknown configuration of the build definitions: " + parentId); //$NON-NLS-1$
        ManagedProject mp = des.getManagedProject();
        if (mp == null) {
            mp = new ManagedProject(des, parent == null ? null : (ProjectType) parent.getProjectType());
            des.setManagedProject(mp);
        }
        Configuration cfg = new Configuration(mp, parent, cd.getId(), cd.getName(), false);
        if (mp.getProjectType() != null)
            cfg.setProjectType((ProjectType) mp.getProjectType());
        readAttributes(e, cfg, false);
        cfg.setRebuildState("true".equals(e.getAttribute("rebuild"))); //$NON-NLS-1$ //$NON-NLS-2$
        for (Element t : children(e, "toolChain")) { //$NON-NLS-1$
            String ref = attr(t, "ref"); //$NON-NLS-1$
            if (ref != null) {
                ToolChain tc = model.getToolChain(ref);
                if (tc == null)
                    ManagedBuildManager.log("Unknown tool chain of the build definitions: " + ref); //$NON-NLS-1$
                cfg.setToolChain(tc);
            } else {
                cfg.setToolChain(readToolChain(cfg, t, idMap));
            }
        }
        for (Element f : children(e, "folderInfo")) { //$NON-NLS-1$
            String path = f.getAttribute("path"); //$NON-NLS-1$
            boolean exclude = Boolean.parseBoolean(f.getAttribute("exclude")); //$NON-NLS-1$
            if (path.length() == 0) {
                cfg.getRootFolderInfo().setExclude(exclude);
                continue;
            }
            FolderInfo fi = new FolderInfo(cfg, new Path(path), newId(f, cfg.getId(), idMap), attr(f, "name")); //$NON-NLS-1$
            fi.setExclude(exclude);
            cfg.addResourceInfo(fi);
        }
        for (Element f : children(e, "fileInfo")) { //$NON-NLS-1$
            ResourceConfiguration rc = new ResourceConfiguration(cfg, new Path(f.getAttribute("path")), //$NON-NLS-1$
                    newId(f, cfg.getId(), idMap), attr(f, "name")); //$NON-NLS-1$
            rc.setExclude(Boolean.parseBoolean(f.getAttribute("exclude"))); //$NON-NLS-1$
            for (Element t : children(f, "tool")) //$NON-NLS-1$
                rc.addTool(readTool(rc, t, idMap, cfg));
            cfg.addResourceInfo(rc);
        }
        return cfg;
    }

    private static ToolChain readToolChain(Configuration cfg, Element e, Map<String, String> idMap) {
        String superId = attr(e, "superClass"); //$NON-NLS-1$
        ToolChain sup = superId == null ? null : ExtensionModel.get().getToolChain(superId);
        if (superId != null && sup == null)
            ManagedBuildManager.log("Unknown tool chain of the build definitions: " + superId); //$NON-NLS-1$
        ToolChain tc = new ToolChain(cfg, sup, newId(e, superId, idMap), attr(e, "name"), false); //$NON-NLS-1$
        readAttributes(e, tc, false);
        readOptions(tc, e, idMap);
        for (Element t : children(e, "tool")) //$NON-NLS-1$
            tc.addTool(readTool(tc, t, idMap, cfg));
        for (Element b : children(e, "builder")) { //$NON-NLS-1$
            String bs = attr(b, "superClass"); //$NON-NLS-1$
            Builder builder = new Builder(tc, bs == null ? null : ExtensionModel.get().getBuilder(bs), newId(b, bs, idMap),
                    attr(b, "name"), false); //$NON-NLS-1$
            readAttributes(b, builder, false);
            tc.setBuilder(builder);
        }
        return tc;
    }

    private static Tool readTool(IBuildObject parent, Element e, Map<String, String> idMap, Configuration cfg) {
        String superId = attr(e, "superClass"); //$NON-NLS-1$
        Tool sup = null;
        if (superId != null) {
            if (parent instanceof ResourceConfiguration) {
                ITool t = cfg.getTool(mapped(superId, idMap));
                if (t instanceof Tool)
                    sup = (Tool) t;
            }
            if (sup == null)
                sup = ExtensionModel.get().getTool(superId);
            if (sup == null)
                ManagedBuildManager.log("Unknown tool: " + superId); //$NON-NLS-1$
        }
        Tool tool = new Tool(parent, sup, newId(e, superId, idMap), attr(e, "name"), false); //$NON-NLS-1$
        readAttributes(e, tool, false);
        readOptions(tool, e, idMap);
        return tool;
    }

    private static void readOptions(HoldsOptions holder, Element parent, Map<String, String> idMap) {
        for (Element e : children(parent, "option")) { //$NON-NLS-1$
            String superId = attr(e, "superClass"); //$NON-NLS-1$
            Option sup = null;
            if (superId != null) {
                String m = mapped(superId, idMap);
                HoldsOptions sh = holder.getSuperHolder();
                if (sh != null)
                    for (IOption o : sh.getOptions())
                        for (IOption a = o; a != null && sup == null; a = a.getSuperClass())
                            if (a.getId().equals(m) || a.getId().equals(superId))
                                sup = (Option) a;
                if (sup == null)
                    sup = ExtensionModel.get().getOption(superId);
                if (sup == null)
                    ManagedBuildManager.log("Unknown option: " + superId); //$NON-NLS-1$
            }
            Option o = new Option(holder, sup, newId(e, superId, idMap), attr(e, "name"), false); //$NON-NLS-1$
            readAttributes(e, o, true);
            if ("true".equals(e.getAttribute("valueSet"))) { //$NON-NLS-1$ //$NON-NLS-2$
                int type;
                try {
                    type = o.getValueType();
                } catch (BuildException x) {
                    type = IOption.STRING;
                }
                if (type == IOption.BOOLEAN) {
                    o.setRawValue(Boolean.valueOf(e.getAttribute("value"))); //$NON-NLS-1$
                } else if (type == IOption.STRING || type == IOption.ENUMERATED) {
                    o.setRawValue(e.getAttribute("value")); //$NON-NLS-1$
                } else {
                    List<String> values = new java.util.ArrayList<String>();
                    for (Element l : children(e, "listOptionValue")) //$NON-NLS-1$
                        values.add(l.getAttribute("value")); //$NON-NLS-1$
                    o.setRawValue(values);
                }
            }
            holder.addOption(o);
        }
    }
}
