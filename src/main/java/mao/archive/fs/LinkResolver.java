package mao.archive.fs;

public interface LinkResolver {
    public String resolveTarget();
}
