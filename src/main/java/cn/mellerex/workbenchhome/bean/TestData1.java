/*
 * Sample list row with an id, a name and a count, all public and set through the constructor.
 */
package cn.mellerex.workbenchhome.bean;

/**
 * 示例列表的第一种数据
 */
public class TestData1 {

    public int id;
    public String name;
    public int count;

    public TestData1(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
