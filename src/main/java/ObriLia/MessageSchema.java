package ObriLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An EDI message's schema as SchemaParser reads it: the standard (0 X12, 1 EDIFACT and the
 * others), the release, the message type, the message's segments and groups in order, and the
 * segment definitions and code lists of the files the schema includes.
 */
public class MessageSchema {
  private int standard;
  private String release;
  private String messageType;
  private final List<SchemaNode> nodes = new ArrayList<SchemaNode>();
  /**
   * Insertion order is kept; adding a segment of a name already present replaces its definition in
   * place.
   */
  private final Map<String, SchemaNode> segments = new LinkedHashMap<String, SchemaNode>();
  /**
   * Codelist id to its codes, each code to its description, in the order added.
   */
  private final Map<String, Map<String, String>> codelists = new LinkedHashMap<String, Map<String, String>>();

  public int getStandard() {
    return standard;
  }

  public void setStandard(int standard) {
    this.standard = standard;
  }

  public String getRelease() {
    return release;
  }

  public void setRelease(String release) {
    this.release = release;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  /** The message's top-level segments and groups. */
  public List<SchemaNode> getNodes() {
    // The live list, not a copy: changes made through it change the schema.
    return nodes;
  }

  public void addNode(SchemaNode node) {
    nodes.add(node);
  }

  /** The definition of the named segment, or null. */
  public SchemaNode getSegment(String name) {
    return segments.get(name);
  }

  public void addSegment(SchemaNode segment) {
    // Keyed by the segment's own name, so a later segment of that name wins.
    segments.put(segment.getName(), segment);
  }

  /** The codes of the list and their descriptions, or null. */
  public Map<String, String> getCodelist(String id) {
    return codelists.get(id);
  }

  public void addCode(String codelist, String code, String description) {
    // The list is created on its first code; a repeated code replaces its description.
    codelists.computeIfAbsent(codelist, k -> new LinkedHashMap<String, String>()).put(code, description);
  }
}
