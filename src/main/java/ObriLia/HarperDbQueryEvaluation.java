package ObriLia;

/** Stands for HarperDB's query evaluation, named by DialectOption.QueryEvaluation; nothing reads it yet. */
public class HarperDbQueryEvaluation {
}
