package ObriLia;

/**
 * <p>Declares a contract for the expression which can be negated.
 */

public interface Negatable extends SqlConstruct {
	
	/**
	 * Returns the relation operator for the negatable relation
	 */
	public Condition getRelation();
	
	/**
	 * Returns the ConstraintSet for the Negatable join conditions
	 */
	public JoinClause getJoinCondition();


}
