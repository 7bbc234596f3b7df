/*
 * Builds a comma-grouped text form of an Integer.
 */
package com.tallador.digitaldriver.Task;

public class NumberTask {
    public static String AddCommaWithNumber(Integer number){
        String StringNumber = number.toString();
        String temp = "";

        for (int i = 0; i <StringNumber.length(); i++)
        {
            // Walks the digits left to right and writes a comma after each digit whose count of
            // following digits is a multiple of three.
            if((StringNumber.length()-i-1)%3==0) {
                temp += Character.toString(StringNumber.charAt(i)) + ",";
            }else{
                if(StringNumber.length()-i-1 != 0) {
                    temp += Character.toString(StringNumber.charAt(i));
                }
            }
        }
        return temp;
    }
}
