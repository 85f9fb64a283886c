package ru.ixbeza.work2022.Games;

import android.content.Context;

import java.io.Serializable;

import ru.ixbeza.lib.Lib;

/**
 * Класс победитовых целей
 *
 */
public class Target  implements Serializable {
	private String ID;
	private String IDGame; // идентификатор запущенной игры. Для разных игр ID целей может совпадать. Поэтому для разных 
							// запусков игры генерируем новый идентификатор запущенной игры.
	private int Type = 0; // Тип цели
	private int Height = 0;
	private int Width = 0;
	private int X = 0; // Точка
	private int Y = 0; // привязки - левый верхний угол
	private float Speed_OnePixelInMS = 0; // Время пробегания одного пикселя в миллисекундах
	private int Status = 0; // Статус цели. 0- новая, 1- показана на нижней границе, ждет удаления, 2- удалена. Дальше следить не нужно
	private int Score = 0;
	private long Create_UTC_Seconds = 0;
	
	private long Last_Move_Time = 0;
	
	
	public Target(int _Type){
		Type = _Type;
	}
	

	/**
	 * Возвращает Идентификатор объекта
	 * @return
	 */
	public String getID(){
		return ID;	
	}
	
	/**
	 * Процедура установки идентификатора объекта
	 * @param _Value
	 */
	public void setID(String _Value){
		ID = _Value;
	}
	
	/**
	 * Возвращает тип цели
	 * @return
	 */
	public int getType(){
		return Type;	
	}
	
	/**
	 * Процедура генерации идентификатора объекта
	 */
	public void generateID(){
		// This is a 16-character random string from Lib. Targets of different game runs are also
		// told apart by IDGame.
		ID = Lib.randomString(16);
	}
	
	/**
	 * Процедура установки идентификатора игры, запущенной
	 * @param _Value
	 */
	public void setIDGame(String _Value){
		IDGame = _Value;
	}
	
	/**
	 * Возвращает идентификатор игры, в которой запущен объект
	 * @return
	 */
	public String getIDGame(){
		return IDGame;	
	}
	
	/**
	 * Процедура установки/модификации X
	 * @param _Value
	 */
	public void setX(int _Value){
		X = _Value;
	}
	
	public int getX(){
		return X;	
	}
	
	/**
	 * Процедура установки/модификации Y
	 * @param _Value
	 */
	public void setY(int _Value){
		Y = _Value;
	}
	
	public int getY(){
		return Y;	
	}
	
	/**
	 * Процедура установки скорости
	 * @param _Value
	 */
	public void setSpeed(float _Value){
		Speed_OnePixelInMS = _Value;
	}
	/**
	 * Возвращает скорость движения объекта
	 * @return
	 */
	public float getSpeed(){
		return Speed_OnePixelInMS;	
	}
	
	/**
	 * Процедура установки количества очков цели
	 * @param _Value
	 */
	public void setScore(int _Value){
		Score = _Value;
	}
	
	/**
	 * Процедура вощвращает количество очков цели
	 * @return
	 */
	public int getScore(){
		return Score;	
	}
	
	/**
	 * Установка высоты
	 */
	public void setHeight(int _Value){
		Height = _Value;	
	}
	
	/**
	 * Установка ширины
	 */
	public void setWidth(int _Value){
		Width = _Value;	
	}

	
	/**
	 * Возвращает высоту цели
	 * @return
	 */
	public int getHeight(){
		return Height;	
	}
	
	/**
	 * Возвращает ширину цели
	 * @return
	 */
	public int getWidth(){
		return Width;	
	}	
	
	/**
	 * УСтановка времени создания
	 * @param _Value
	 */
	public void setCreate_UTC_Seconds(Long _Value){
		// A null creation time is stored as 0.
		if (_Value==null){
			Create_UTC_Seconds = 0L;	
		}else{
			Create_UTC_Seconds = _Value;
		}
	}
	
	/**
	 * Возвращает время создания цели
	 * @return
	 */
	public long getCreate_UTC_Seconds(){
		return Create_UTC_Seconds;
	}
	
	/**
	 * Возвращает текстовое время создания
	 * @return
	 */
	public String getStrTime(){
		return Lib.getStrTime(Create_UTC_Seconds);
	}
	
	
	/**
	 * Процедура установки статуса цели
	 * @param _Value
	 */
	public void setStatus(int _Value){
		// Status 0 restarts the movement clock, so moveDown measures elapsed time from this moment
		// rather than from creation.
		Status = _Value;
		// если ноль, то нужно Last_Move_Time установить в текущее время
		if (_Value == 0){
			Last_Move_Time = Lib.currentTime(0);
		}
	}
	
	/**
	 * Возвращает текущее значнение статуса цели
	 * @return
	 */
	public int getStatus(){
		return Status;	
	}
	
	/**
	 * Процедура установки времени последнего Move
	 * @param _Value
	 */
	public void setLast_Move_Time(long _Value){
		Last_Move_Time = _Value;		
	}
	
	/**
	 * Процедура проверки на нижнюю границу
	 * @param _BottomBorder
	 * @return
	 */
	public boolean checkBottomBorder(int _BottomBorder){
		// Once the target passes _BottomBorder it gets status 1 and false is returned, and
		// moveDown then leaves it in place. True means it is still above the border.
		if ((Y + Height - _BottomBorder)>0){
			setStatus(1);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Процедура двигает объект вниз согласно скорости анимации
	 */
	public boolean moveDown(){
		// если Speed=0 или Status <> 0, то выходим
		if ((Speed_OnePixelInMS<=0) || (Status!=0)){
			// False means the target does not move. True means it is still active, even when Y did
			// not change on this call.
			return false;
		}
		
		int OldY = Y;
		// Нужно расчитать на сколько был смещен за это время, необходимо продвинуть Y
		// время запуска объекта хранится в Last_Move_Time
		Long CurTime = Lib.currentTime(0);
		
		// Move only after more than one pixel's worth of time has passed since the last move.
		if (CurTime.compareTo(Long.valueOf(Math.round(Last_Move_Time+Speed_OnePixelInMS)))>0){
			// The step is the elapsed time over ms per pixel, rounded. With 4 ms per pixel and 10
			// ms elapsed, Y grows by round(2.5) = 3.
			Y = Y + Math.round((CurTime - Last_Move_Time) / Speed_OnePixelInMS)*1;
		}
		
		// The clock advances only when Y actually moved, so short intervals add up until they
		// reach a pixel.
		if (Y != OldY){
			Last_Move_Time = CurTime;	
		}
		return true;
	}
	
	/**
	 * Проверяет, попадает ли точка в область цели
	 * @param c
	 * @param _X
	 * @param _Y
	 * @return
	 */
	public boolean isTouch(Context c, float _X, float _Y){
		// Если точки X и Y попали в тт текущего объекта, то возвращаем true
		if ((X + Width - _X) > 0){	// По контроль X
			if ((Y + Height - _Y) > 0){	// По контроль Y
				// All comparisons are strict, so points on the edges do not count. With X=10 and
				// Width=20, only _X strictly between 10 and 30 hits.
				if (((X - _X)<0) && ((Y - _Y)<0)){
					return true;
				}
			}
		}
		return false;	
	}
	
	
	
	
}
