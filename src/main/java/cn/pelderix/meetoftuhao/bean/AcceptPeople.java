package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class AcceptPeople implements Serializable {


}
