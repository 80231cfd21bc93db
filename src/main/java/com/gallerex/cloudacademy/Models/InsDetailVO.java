/*
 * Reply envelope with a status string, a message and a list of institutes.
 */
package com.gallerex.cloudacademy.Models;

import com.gallerex.cloudacademy.db.InstitutesVO;

import java.util.ArrayList;

public class InsDetailVO {

    public String status;
    public String message;
    public ArrayList<InstitutesVO> data;
}
