/*
 * A row set that can be compared with another node using a given comparator, can be duplicated,
 * and can take child nodes.
 */
package ObriLia;

public interface PlanNode extends RowSet
{
	public int compare(PlanNode other, Comparator2 comparator);
	
	public PlanNode duplicate();
	
	public void addChild(PlanNode node);
}
