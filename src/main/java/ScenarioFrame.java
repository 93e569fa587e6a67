/**
 * Jedna klatka scenariusza (naglowek i teksty z pliku scenario.txt.JUTF).
 */
public final class ScenarioFrame
{
	public int id;
	// znak tla ('@' - poprzednie tlo)
	public int background;
	// typ klatki: I, D, C, V, J, A, E
	public int type;
	public int optionCount;
	public int targetCount;
	// znaczniki tekstow, potem odpowiedzi (-1 brak)
	public int[] marks;
	public int[] targets;
	public int[][][] texts;
	public int[][][] answers;

	public ScenarioFrame(int id, int background, int type, int optionCount, int targetCount)
	{
		this.id = id;
		this.background = background;
		this.type = type;
		this.optionCount = optionCount;
		this.targetCount = targetCount;
		marks = new int[2 * optionCount];
		targets = new int[targetCount];
		texts = new int[optionCount][][];
		answers = new int[optionCount][][];
	}
}
