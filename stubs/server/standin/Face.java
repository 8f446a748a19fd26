package standin;

/** One answered call (an action code or a path). */
public interface Face {
    Reply handle(Call call) throws Exception;
}
